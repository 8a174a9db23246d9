/*
 * Binds each monthly bill row: date text, room count, total income, and a state button whose
 * background, label and clickability come from auditState.
 */
package com.ixsania.liohotel.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.BillMonthBean;

import java.util.List;

public class BillMonthAdapter extends BaseQuickAdapter<BillMonthBean.DataBean, BaseViewHolder> {

    public BillMonthAdapter(int layoutResId, List<BillMonthBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillMonthBean.DataBean item) {
        helper.setText(R.id.tvMonthId, item.getDate());
        // Both numbers here and below get an empty-string prefix so setText shows them as text
        // instead of reading them as resource ids.
        helper.setText(R.id.tvMonthTime, "" + item.getRoomNu());
        helper.setText(R.id.tvMonthSum, "" + item.getIncomeAll());
        // Clears a click listener left from an earlier binding of this recycled row; only state 1
        // adds one back.
        helper.itemView.findViewById(R.id.btnMonthState).setOnClickListener(null);
        if (item.getAuditState() == 1) {//可确认
            helper.setBackgroundRes(R.id.btnMonthState, R.drawable.shape_account_delete_btn);
            helper.setText(R.id.btnMonthState, "确认");
            helper.addOnClickListener(R.id.btnMonthState);
        } else if (item.getAuditState() == 2) {//审核中
            helper.setBackgroundRes(R.id.btnMonthState, R.drawable.shape_bill_checking_bg);
            helper.setText(R.id.btnMonthState, "审核中");
        } else {//完成
            helper.setBackgroundRes(R.id.btnMonthState, R.drawable.shape_bill_checking_bg);
            helper.setText(R.id.btnMonthState, "完成");
        }
    }
}
