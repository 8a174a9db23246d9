/*
 * Fills one account row per item: the user name, a role label chosen from the numeric type, and a
 * delete view registered for child clicks.
 */
package com.ixsania.liohotel.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.AccountBean;

import java.util.List;

public class AccountAdapter extends BaseQuickAdapter<AccountBean.DataBean, BaseViewHolder> {

    public AccountAdapter(int layoutResId, List<AccountBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountBean.DataBean item) {
        helper.setText(R.id.tvAccRvName,item.getUserName());
        // Only types 2, 3 and 4 write a label; any other value leaves whatever text the recycled
        // row already held.
        if(item.getType()==2){
            helper.setText(R.id.tvAccRvType,"经理");
        }else if(item.getType()==3){
            helper.setText(R.id.tvAccRvType,"服务人员");
        }else if(item.getType()==4){
            helper.setText(R.id.tvAccRvType,"维修员");
        }
        helper.addOnClickListener(R.id.tvAccDelete);
    }
}
