/*
 * Binds each month of a yearly bill: month label, day count, formatted income and a state button
 * whose background and label follow auditState, with the button registered for child clicks in
 * every state.
 */
package com.ixsania.liohotel.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.BillYearBean;

import java.util.List;

public class BillYearAdapter extends BaseQuickAdapter<BillYearBean.DataBean, BaseViewHolder> {


    public BillYearAdapter(int layoutResId, List<BillYearBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillYearBean.DataBean item) {
        helper.setText(R.id.tvYearId, item.getMonth() + "月份");
        helper.setText(R.id.tvYearTime, item.getRoomNu() + "天");
        // incomeAll is an int, so a fixed .00 is appended; 1200 shows as ￥1200.00.
        helper.setText(R.id.tvYearSum, "￥" + item.getIncomeAll() + ".00");
        if (item.getAuditState() == 1) {
            helper.setBackgroundRes(R.id.btnYearState, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnYearState, "确认");
        } else if (item.getAuditState() == 2) {
            helper.setBackgroundRes(R.id.btnYearState, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnYearState, "结算");
        } else if (item.getAuditState() == 3) {//审核中
            helper.setBackgroundRes(R.id.btnYearState, R.drawable.shape_bill_checking_bg);
            helper.setText(R.id.btnYearState, "审核中");
        } else if (item.getAuditState() == 4) {
            helper.setBackgroundRes(R.id.btnYearState, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnYearState, "结算");
        } else {//已完成
            helper.setBackgroundRes(R.id.btnYearState, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnYearState, "已完成");
        }
        // Registered whatever the state, so taps arrive for every row and any filtering by
        // auditState happens in the click handler.
        helper.addOnClickListener(R.id.btnYearState);
    }
}
