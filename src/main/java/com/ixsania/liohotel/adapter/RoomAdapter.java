/*
 * Binds each room tile: the room name as its text, a background color picked from the status, and
 * a child click registration on the tile.
 */
package com.ixsania.liohotel.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.RoomBean;

import java.util.List;

public class RoomAdapter extends BaseQuickAdapter<RoomBean.DataBean, BaseViewHolder> {
    public RoomAdapter(int layoutResId, List<RoomBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomBean.DataBean item) {
        helper.setText(R.id.tvItemRoom, item.getRoomName());
        // Statuses 1, 2 and 3 each map to one fixed color; any other value sets none, leaving the
        // recycled view's previous background.
        if (item.getStatus() == 2) {
            helper.setBackgroundColor(R.id.tvItemRoom, Color.parseColor("#E33C0B"));
        } else if (item.getStatus() == 1) {
            helper.setBackgroundColor(R.id.tvItemRoom, Color.parseColor("#0092E5"));
        } else if (item.getStatus() == 3) {
            helper.setBackgroundColor(R.id.tvItemRoom, Color.parseColor("#77787B"));
        }

        helper.addOnClickListener(R.id.tvItemRoom);
    }
}
