/*
 * Binds each daily bill row and styles its appeal button by status, making it clickable only for
 * status 1.
 */
package com.ixsania.liohotel.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.BillDayBean;

import java.util.List;

public class BillDayAdapter extends BaseQuickAdapter<BillDayBean.DataBean, BaseViewHolder> {

    public BillDayAdapter(int layoutResId, List<BillDayBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillDayBean.DataBean item) {
        helper.setText(R.id.tvDayId, item.getRoomName());
        // Takes the first ten characters, which is the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss
        // value; a null or shorter createTime throws here.
        helper.setText(R.id.tvDayTime, item.getCreateTime().substring(0, 10));
        // The empty-string prefix turns the int into text, so setText does not read it as a string
        // resource id.
        helper.setText(R.id.tvDaySum, "" + item.getIncomeAll());
        // Drops any listener kept from this recycled row's earlier binding before the status
        // decides again.
        helper.itemView.findViewById(R.id.btnItAppeal).setOnClickListener(null);
        if (item.getStatus() == 1) {//未申诉
            helper.setBackgroundRes(R.id.btnItAppeal, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnItAppeal, "申诉");
            helper.addOnClickListener(R.id.btnItAppeal);
        } else {
            helper.setBackgroundRes(R.id.btnItAppeal, R.drawable.shape_bill_checking_bg);
            helper.setText(R.id.btnItAppeal, "已申诉");
        }
    }
}
