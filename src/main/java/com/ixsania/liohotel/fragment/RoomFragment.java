/*
 * Shows the hotel's rooms in a six-column grid loaded from the server. Tapping a child view of a
 * room either passes that room's name to the open screen through OpenEvent, when its status is 1,
 * or fetches its device details and swaps the grid for a detail panel. A RefreshEvent with true,
 * such as the one OpenFragment posts after opening a room, clears the shared roomBeans list and
 * reloads it. EventBus registration follows the same getLayoutId/onDestroyView pairing as the open
 * screen.
 */
package com.ixsania.liohotel.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.adapter.RoomAdapter;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.ExitBean;
import com.ixsania.liohotel.bean.RoomBean;
import com.ixsania.liohotel.event.OpenEvent;
import com.ixsania.liohotel.event.RefreshEvent;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomFragment extends BaseFragment implements View.OnClickListener {
    private ConstraintLayout clRoom, clRoom1;
    private Button btnRoomReOk;
    private RoomAdapter adapter;
    private RecyclerView rvRoom;
    private TextView tvRoomNu, tvRoomCode, tvDeviceId, tvDeviceName, tvDeviceState;

    /**
     * Backing list handed to each new RoomAdapter, so the adapter and this fragment work on the
     * same list object. It is cleared in reFresh and appended to by initDate.
     */
    private List<RoomBean.DataBean> roomBeans = new ArrayList<>();

    private String roomName;


    public static RoomFragment newInstance() {
        Bundle args = new Bundle();

        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.room_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reFresh(RefreshEvent refreshEvent) {
        Log.i("刷新", "刷新结果：" + refreshEvent.isRefresh());
        // The list is cleared and the adapter notified before the request, so the grid empties at
        // once while the reload is in flight. The adapter is null until the first successful load.
        if (refreshEvent.isRefresh()) {
            roomBeans.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            initDate();
        }
    }

    @Override
    public void onBindView(View view) {
        clRoom = view.findViewById(R.id.clRoom);
        clRoom1 = view.findViewById(R.id.clRoom1);

        // The grid panel starts visible and the detail panel hidden; searchRoom and the OK button
        // switch between them.
        clRoom.setVisibility(View.VISIBLE);
        clRoom1.setVisibility(View.GONE);

        btnRoomReOk = view.findViewById(R.id.btnRoomOk);
        btnRoomReOk.setOnClickListener(this);

        tvRoomCode = view.findViewById(R.id.tvRoomCode);
        tvDeviceId = view.findViewById(R.id.tvRoomEqmId);
        tvDeviceName = view.findViewById(R.id.tvRoomEqmName);
        tvDeviceState = view.findViewById(R.id.tvRoomState);

        tvRoomNu = view.findViewById(R.id.tvRoomNo);

        rvRoom = view.findViewById(R.id.rvRoom);

        // Six rooms per row.
        rvRoom.setLayoutManager(new GridLayoutManager(_mActivity, 6));

        initDate();
    }

    /**
     * Loads the room list; it runs once when the view is bound and again on each positive
     * RefreshEvent.
     */
    private void initDate() {
        OkHttpUtils.get().url("https://hotel-api.example/hotel_xy/base/hotelRoom/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .build().execute(new MyStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("列表", "Exception is " + e.toString());
                if (e.toString().contains("status") & !e.toString().contains("html")) {
                    Gson gson = new Gson();
                    ErrorBean errorBean = gson.fromJson(e.getMessage(), ErrorBean.class);
                    ToastUtil.showMessage(errorBean.getInfo().getMessage());
                } else {
                    ToastUtil.showMessage(e.toString());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("列表", "response is " + response);
                Gson gson = new Gson();
                RoomBean roomBean = gson.fromJson(response, RoomBean.class);
                if (roomBean.getCode() == 0) {
                    // Appends the fetched rooms; only reFresh clears the list before this runs.
                    // Each success builds a new adapter over the same list and attaches the click
                    // listener again.
                    roomBeans.addAll(roomBean.getData());
                    adapter = new RoomAdapter(R.layout.item_room_rv_layout, roomBeans);
                    rvRoom.setAdapter(adapter);
                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            // Status 1 sends the room name to OpenFragment to prefill its form.
                            // Any other status asks the server for the room's device details
                            // instead.
                            if (roomBeans.get(position).getStatus() == 1) {
                                EventBus.getDefault().post(new OpenEvent(true, roomBeans.get(position).getRoomName()));
                            } else {
                                searchRoom(roomBeans.get(position).getRoomName(), position);
                            }
                        }
                    });
                } else {
                    ToastUtil.showMessage(roomBean.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one room's details by name and fills the detail panel from the first entry of its
     * device list and from the room's code.
     */
    private void searchRoom(String roomName, int position) {
        OkHttpUtils.get().url("https://hotel-api.example/hotel_xy/base/hotelRoom/get")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("roomName", roomName)
                .build().execute(new MyStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("设备", "Exception is " + e.toString());
                if (e.toString().contains("status") & !e.toString().contains("html")) {
                    Gson gson = new Gson();
                    ErrorBean errorBean = gson.fromJson(e.getMessage(), ErrorBean.class);
                    ToastUtil.showMessage(errorBean.getInfo().getMessage());
                } else {
                    ToastUtil.showMessage(e.toString());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("设备", "response is " + response);
                Gson gson = new Gson();
                ExitBean exitBean = gson.fromJson(response, ExitBean.class);
                if (exitBean.getCode() == 0) {
                    tvRoomNu.setText(roomName);
                    tvDeviceId.setText("设备ID：" + exitBean.getData().getDeviceList().get(0).getDeviceId());
                    tvDeviceName.setText("设备名称：" + exitBean.getData().getDeviceList().get(0).getDeviceName());
                    tvRoomCode.setText("校验码：" + exitBean.getData().getHotelRoom().getCode());

                    // Device status 1, 2 and 3 map to three state labels. Any other value leaves
                    // the state text from the previously viewed room.
                    if (exitBean.getData().getDeviceList().get(0).getStatus() == 2) {
                        tvDeviceState.setText("状态：维修中");
                    } else if (exitBean.getData().getDeviceList().get(0).getStatus() == 1) {
                        tvDeviceState.setText("状态：已投放");
                    } else if (exitBean.getData().getDeviceList().get(0).getStatus() == 3) {
                        tvDeviceState.setText("状态：使用中");
                    }

                    // The detail panel replaces the grid only after a successful lookup; errors
                    // leave the grid showing.
                    clRoom.setVisibility(View.GONE);
                    clRoom1.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showMessage(exitBean.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The detail panel's OK button returns to the grid. No reload happens, so the list stays
        // as last loaded.
        if (v.getId() == R.id.btnRoomOk) {
            clRoom.setVisibility(View.VISIBLE);
            clRoom1.setVisibility(View.GONE);
        }
    }
}
