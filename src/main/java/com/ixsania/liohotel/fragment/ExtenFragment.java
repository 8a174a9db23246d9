/*
 * Lets staff extend a guest's stay: look up a room by number, choose a number of extra days, then
 * submit the extension. Pressing Enter in the room field calls searchRoom, whose response caches
 * the stay's details and sets isSearch. The extend button calls extentRoom only after a matching
 * search. On success the form panel is swapped for a result panel and a RefreshEvent is posted on
 * EventBus. Confirming the result clears isSearch, so each new extension needs a fresh search.
 */
package com.ixsania.liohotel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.ExitBean;
import com.ixsania.liohotel.event.RefreshEvent;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ExtenFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The two panels are shown one at a time: clExten1 holds the search and extend form, clResult
     * the confirmation shown after a successful extension.
     */
    private ConstraintLayout clExten1, clResult;
    private TextView tvDay, tvExtenPhone, tvExtenTime;
    private ImageButton ibAdd, ibReduce;
    private Button btnExten, btnResult;
    /**
     * Extra days to request; the add and reduce buttons keep it at zero or above, and it is sent
     * as expectDays.
     */
    private int day = 0;
    private TextView tvERRoomNu, tvERPhone, tvERTime;
    /**
     * Values cached from the last successful search, later shown on the result panel once the
     * extension succeeds.
     */
    private String extenRoomNu, extenPhone, extenTime;
    private EditText etEtRoomNu;
    /**
     * True only after a search whose stay record had a check-in time; the extend button requires
     * it.
     */
    private boolean isSearch = false;
    /**
     * Stay record id from the last search, posted back to identify which stay to extend.
     */
    private String roomNotesId;

    /**
     * Uses empty arguments, since the fragment needs no input to start.
     */
    public static ExtenFragment newInstance() {
        Bundle args = new Bundle();
        ExtenFragment fragment = new ExtenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exten_fragment;
    }

    @Override
    public void onBindView(View v) {
        clExten1 = v.findViewById(R.id.clExten1);
        clResult = v.findViewById(R.id.clExtenResult);
        // Always open on the form panel, even when the view is rebuilt after an extension.
        clExten1.setVisibility(View.VISIBLE);
        clResult.setVisibility(View.GONE);
        tvDay = v.findViewById(R.id.tvExtenDay);
        tvDay.setText(day + "");
        ibAdd = v.findViewById(R.id.ibAdd);
        ibReduce = v.findViewById(R.id.ibReduce);
        ibAdd.setOnClickListener(this);
        ibReduce.setOnClickListener(this);
        btnExten = v.findViewById(R.id.btnExten);
        btnResult = v.findViewById(R.id.btnExtenReOk);
        btnExten.setOnClickListener(this);
        btnResult.setOnClickListener(this);
        tvExtenPhone = v.findViewById(R.id.tvExtenPhone);
        tvExtenTime = v.findViewById(R.id.tvExtenTime);
        tvExtenPhone.setText("手机号：");
        tvExtenTime.setText("入住时间：");
        tvERRoomNu = v.findViewById(R.id.tvExtenReNumber);
        tvERPhone = v.findViewById(R.id.tvExtenRePhone);
        tvERTime = v.findViewById(R.id.tvExtenReTime);
        etEtRoomNu = v.findViewById(R.id.etETRoomNu);
        etEtRoomNu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of Enter; returning false leaves the event for the
                // field's default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (TextUtils.isEmpty(etEtRoomNu.getText().toString().trim())) {
                        ToastUtil.showMessage("请先输入房间信息");
                    } else {
                        searchRoom(etEtRoomNu.getText().toString().trim());
                    }
                }
                return false;
            }
        });
    }

    /**
     * 查询房间信息
     */
    private void searchRoom(String roomNu) {
        // The saved user token goes in the Authorization header; the trimmed room number is the
        // roomName query parameter.
        OkHttpUtils.get()
                .url("https://api.hotelservice.example/hotel_xy/base/hotelRoom/get")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("roomName", roomNu)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("获取房间", "Exception is " + e.toString());
                        // A message that mentions "status" but not "html" is treated as a JSON
                        // error body and parsed into ErrorBean to show the server's message;
                        // anything else is shown as raw exception text.
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ToastUtil.showMessage(new Gson().fromJson(e.getMessage(), ErrorBean.class).getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("获取房间", "response is " + response + "\n");
                        ExitBean exitBean = new Gson().fromJson(response, ExitBean.class);
                        // Code 0 marks success; any other code shows the server's message and
                        // leaves the previously cached values untouched.
                        if (exitBean.getCode() == 0) {
                            // A room with no current stay has a null check-in time, which leaves
                            // isSearch false and blocks extending.
                            isSearch = exitBean.getData().getHotelRoomNotes().getInTime() != null;
                            Log.i("获取房间", "inTime is " + exitBean.getData().getHotelRoomNotes().getInTime()
                                    + "      outTime is " + exitBean.getData().getHotelRoomNotes().getOutTime());
                            // The room name cached here is the server's value, which the extend
                            // button later compares with the field text.
                            extenRoomNu = exitBean.getData().getHotelRoom().getRoomName();
                            extenPhone = exitBean.getData().getHotelRoomNotes().getMobile();
                            extenTime = exitBean.getData().getHotelRoomNotes().getInTime();
                            roomNotesId = String.valueOf(exitBean.getData().getHotelRoomNotes().getRoomNotesId());
                            // With no check-in time the phone and time labels keep whatever they
                            // last showed; they change only on a search that finds a stay.
                            if (exitBean.getData().getHotelRoomNotes().getInTime() == null) {
                                ToastUtil.showMessage("未搜索到房间入住信息");
                            } else {
                                tvExtenPhone.setText("手机号：" + exitBean.getData().getHotelRoomNotes().getMobile());
                                tvExtenTime.setText("入住时间：" + exitBean.getData().getHotelRoomNotes().getInTime());
                            }

                        } else {
                            ToastUtil.showMessage(exitBean.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibAdd:
                day++;
                tvDay.setText(day + "");
                break;
            case R.id.ibReduce:
                // The count stops at zero; pressing reduce at 0 leaves it and the label unchanged.
                if (day > 0) {
                    day--;
                    tvDay.setText(day + "");
                }
                break;
            case R.id.btnExten:
                // The field must still match the room that was searched: searching "101" and then
                // editing the field to "102" refuses the extension until "102" is searched.
                if (!TextUtils.isEmpty(etEtRoomNu.getText().toString().trim()) & isSearch
                        & etEtRoomNu.getText().toString().trim().equals(extenRoomNu)) {
                    extentRoom();
                } else {
                    ToastUtil.showMessage("请填写房间号并且搜索房间信息");
                }
                break;
            case R.id.btnExtenReOk:
                // Clearing isSearch forces a new search before another extension; the day count
                // and field text are kept.
                isSearch = false;
                clExten1.setVisibility(View.VISIBLE);
                clResult.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 续住
     */
    private void extentRoom() {
        // Sends the cached stay id and the current day count as form parameters, authorised with
        // the same saved token.
        OkHttpUtils.post()
                .url("https://api.hotelservice.example/hotel_xy/base/hotelRoomNotes/update")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("roomNotesId", roomNotesId)
                .addParams("expectDays", String.valueOf(day))
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("续住", "Exception is " + e.toString());
                        // Same error handling as the search: JSON status errors show the parsed
                        // message, other failures show the exception text.
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ToastUtil.showMessage(new Gson().fromJson(e.getMessage(), ErrorBean.class).getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("续住", "response is " + response + "\n");
                        ExitBean exitBean = new Gson().fromJson(response, ExitBean.class);
                        if (exitBean.getCode() == 0) {
                            // On success the form is hidden and the result panel shows the room,
                            // phone and check-in time cached by the search.
                            clExten1.setVisibility(View.GONE);
                            clResult.setVisibility(View.VISIBLE);
                            tvERRoomNu.setText("房间号：" + extenRoomNu);
                            tvERPhone.setText("手机号：" + extenPhone);
                            tvERTime.setText("入住时间：" + extenTime);
                            //发送刷新事件
                            EventBus.getDefault().post(new RefreshEvent(true));
                        } else {
                            ToastUtil.showMessage(exitBean.getMessage());
                        }
                    }
                });
    }
}
