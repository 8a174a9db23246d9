/*
 * Drives check-out for a room: the user types a room number, can press Enter to look up the
 * current stay, and taps the check-out button to send the check-out request. searchRoom fills the
 * phone and check-in time labels and remembers the looked-up room, phone and time in fields;
 * checkOut reuses those values only when the checked-out number matches the looked-up room. Two
 * panels share the screen, and a successful check-out swaps from the input panel to the result
 * panel and posts a RefreshEvent, while the result panel's OK button swaps back.
 */
package com.ixsania.liohotel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.ExitBean;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.event.RefreshEvent;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

//退房
public class ExitFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Input panel and result panel; exactly one of them is visible at a time.
     */
    private ConstraintLayout clExit1, clExitResult;
    private EditText etERoomNu;
    private Button btnExit, btnResult;
    private TextView tvExitRePhone, tvExitReNum, tvExitReTime, tvExitPhone, tvExitTime;//退房页面与退房成功页面的文本


    /**
     * Room name from the last successful lookup; checkOut compares against it before showing
     * exitPhone and exitTime, and it stays null until a lookup succeeds.
     */
    private String exitNum;
    private String exitPhone;
    private String exitTime;//退房三项数据


    public static ExitFragment newInstance() {
        Bundle args = new Bundle();
        ExitFragment fragment = new ExitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exit_fragment;
    }

    @Override
    public void onBindView(View view) {
        clExit1 = view.findViewById(R.id.clExit1);
        clExitResult = view.findViewById(R.id.clExitResult);
        // Starts on the input panel with the result panel hidden.
        clExit1.setVisibility(View.VISIBLE);
        clExitResult.setVisibility(View.GONE);
        btnExit = view.findViewById(R.id.btnExit);
        btnResult = view.findViewById(R.id.btnExitReOk);
        btnExit.setOnClickListener(this);
        btnResult.setOnClickListener(this);
        tvExitPhone = view.findViewById(R.id.tvExitPhone);
        tvExitTime = view.findViewById(R.id.tvExitTime);
        // The labels start with only their captions, and a lookup appends the values.
        tvExitPhone.setText("手机号：");
        tvExitTime.setText("入住时间：");
        tvExitReNum = view.findViewById(R.id.tvExitReNumber);
        tvExitRePhone = view.findViewById(R.id.tvExitRePhone);
        tvExitReTime = view.findViewById(R.id.tvExitReTime);

        etERoomNu = view.findViewById(R.id.etERoomNu);
        etERoomNu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a lookup, so the matching key-up does not send
                // a second request.
                boolean isEnter = keyCode == KeyEvent.KEYCODE_ENTER;
                boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;

                if (isEnter & isDown) {
                    if (TextUtils.isEmpty(etERoomNu.getText().toString().trim())) {
                        ToastUtil.showMessage("请先输入房间信息");
                    } else {
                        searchRoom(etERoomNu.getText().toString().trim());
                    }
                }
                // Returning false leaves the key event unconsumed, so the field's own handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Looks up the room by name, sending the stored token as the Authorization header.
     */
    private void searchRoom(String number) {
        OkHttpUtils.get()
                .url("https://backend.hotel.example/hotel_xy/base/hotelRoom/get")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))

                .addParams("roomName", number)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("获取房间", "Exception is " + e.toString());
                        // Same split as the other requests: a message with status and no html is
                        // parsed as an ErrorBean, and anything else is shown raw.
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("获取房间", "response is " + response + "\n");
                        ExitBean bean = new Gson().fromJson(response, ExitBean.class);
                        if (bean.getCode() == 0) {
                            Log.i("获取房间", "inTime is " + bean.getData().getHotelRoomNotes().getInTime() + "      outTime is " + bean.getData().getHotelRoomNotes().getOutTime());


                            // These are saved whether or not the room has a stay, so a later
                            // checkOut of the same room reuses whatever this lookup returned.
                            exitNum = bean.getData().getHotelRoom().getRoomName();
                            exitPhone = bean.getData().getHotelRoomNotes().getMobile();
                            exitTime = bean.getData().getHotelRoomNotes().getInTime();

                            // A null check-in time is treated as no current stay: a toast says so
                            // and the labels fall back to their bare captions.
                            if (bean.getData().getHotelRoomNotes().getInTime() == null) {
                                ToastUtil.showMessage("未搜索到房间入住信息");
                                tvExitPhone.setText("手机号：");
                                tvExitTime.setText("入住时间：");
                            } else {
                                tvExitPhone.setText("手机号：" + bean.getData().getHotelRoomNotes().getMobile());
                                tvExitTime.setText("入住时间：" + bean.getData().getHotelRoomNotes().getInTime());
                            }
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExit:
                // Check-out uses the number currently in the field, which need not be the one last
                // looked up.
                if (!TextUtils.isEmpty(etERoomNu.getText().toString().trim())) {
                    checkOut(etERoomNu.getText().toString().trim());
                } else {
                    ToastUtil.showMessage("请先填写房间号");
                }
                break;
            case R.id.btnExitReOk:
                // Returns to the input panel; the field and labels keep their previous text.
                clExit1.setVisibility(View.VISIBLE);
                clExitResult.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts the room name to the check-out endpoint; the reply is read as LoginBean for its code
     * and message only.
     */
    private void checkOut(String number) {
        OkHttpUtils.post()
                .url("https://backend.hotel.example/hotel_xy/base/hotelRoom/check_out")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))

                .addParams("roomName", number)

                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("退房", "Exception is " + e.toString());
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("退房", "response is " + response);
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            tvExitReNum.setText("房间号：" + number);
                            // Phone and time are shown only if this number equals the last
                            // looked-up room. For example, looking up 802 and then checking out
                            // 803 shows 803 with empty phone and time; without any lookup, exitNum
                            // is null and equals() returns false.
                            tvExitRePhone.setText("手机号：" + (number.equals(exitNum) ? exitPhone : ""));
                            tvExitReTime.setText("入住时间：" + (number.equals(exitNum) ? exitTime : ""));

                            // Swaps to the result panel once it has been filled.
                            clExit1.setVisibility(View.GONE);
                            clExitResult.setVisibility(View.VISIBLE);

                            // Posts a RefreshEvent with a true flag on the default EventBus so any
                            // subscriber can react to the check-out.
                            EventBus.getDefault().post(new RefreshEvent(true));
                        } else {
                            // On a non-zero code the input panel stays in place and the server
                            // message is shown.
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }
}
