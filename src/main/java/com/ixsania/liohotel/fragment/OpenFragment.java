/*
 * Runs the room-opening screen, where the user enters a room name and an optional phone number,
 * picks a stay range in a popup calendar, and submits it to the server. The calendar callback
 * fills the shared inTime, outTime and days fields, and the submit button checks days before it
 * sends anything. A successful reply hides the form, shows a summary panel and posts a
 * RefreshEvent so the room list reloads. An OpenEvent received while the view exists prefills the
 * room name, with EventBus registration tied to getLayoutId and onDestroyView.
 */
package com.ixsania.liohotel.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.event.OpenEvent;
import com.ixsania.liohotel.event.RefreshEvent;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.ixsania.liohotel.view.CalendarList;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenFragment extends BaseFragment implements View.OnClickListener {
    private ConstraintLayout clResult, clOpen, clOpen1;
    private Button btnResult, btnOpen;
    private TextView tvTimeStart, tvTimeEnd, tvOpenNum, tvOpenPhone, tvOpenTime;

    private EditText etORoomNu, etOPhone;

    private PopupWindow resultPop, datePop;

    /**
     * Both are set only by the calendar callback and stay null until a range is picked. They are
     * used only in the result summary text.
     */
    private String inTime, outTime;

    /**
     * Whole nights between the picked start and end dates. It stays 0 until the calendar reports a
     * range, and submission needs it above 0, so the default today-to-today labels alone never
     * allow a request. It is sent as the days parameter.
     */
    private int days = 0;

    public static OpenFragment newInstance() {
        Bundle args = new Bundle();

        OpenFragment fragment = new OpenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread, so writing to the EditText is allowed here. RoomFragment posts
     * this with isOpen true when a room with status 1 is tapped. Events with isOpen false are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isOpen(OpenEvent openEvent) {
        if (openEvent.isOpen()) {
            etORoomNu.setText(openEvent.getRoomName());
        }
    }

    @Override
    protected int getLayoutId() {
        // EventBus throws if the same subscriber registers twice, so the isRegistered guard keeps
        // repeated calls here harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.open_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in getLayoutId, so events stop reaching this fragment once
        // its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBindView(View view) {
        clOpen = view.findViewById(R.id.clOpen);
        clResult = view.findViewById(R.id.clOpenResult);
        clOpen1 = view.findViewById(R.id.clOpen1);
        // The form starts visible and the result panel hidden; only a successful open request
        // swaps them.
        clResult.setVisibility(View.GONE);
        clOpen1.setVisibility(View.VISIBLE);

        tvTimeStart = view.findViewById(R.id.tvTimeOpenS);
        tvTimeEnd = view.findViewById(R.id.tvTimeOpenE);

        tvTimeStart.setOnClickListener(this);
        tvTimeEnd.setOnClickListener(this);

        btnOpen = view.findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(this);

        btnResult = view.findViewById(R.id.btnOpenOk);
        btnResult.setOnClickListener(this);

        etORoomNu = view.findViewById(R.id.etORoomNu);
        etOPhone = view.findViewById(R.id.etOPhone);

        tvOpenNum = view.findViewById(R.id.tvOpenNumber);
        tvOpenPhone = view.findViewById(R.id.tvOpenPhone);
        tvOpenTime = view.findViewById(R.id.tvOpenTime);

        // Both labels show today's date in the same yyyy-MM-dd pattern the calendar callback uses.
        // This changes only the labels and leaves days at 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(new Date());
        tvTimeStart.setText(format);
        tvTimeEnd.setText(format);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in a fixed order: room name first, then a picked range, then whether a
            // phone was typed. The phone check decides between the request with a mobile parameter
            // and the one without.
            case R.id.btnOpen:
                if (!TextUtils.isEmpty(etORoomNu.getText().toString().trim())) {
                    if (days > 0) {
                        if (!TextUtils.isEmpty(etOPhone.getText().toString().trim())) {
                            getRoom(etORoomNu.getText().toString().trim(), etOPhone.getText().toString().trim());
                        } else {
                            getRoom1(etORoomNu.getText().toString().trim());
                        }
                    } else {
                        ToastUtil.showMessage("请先选择入住时间");
                    }
                } else {
                    ToastUtil.showMessage("请先填写开房信息");
                }
                break;
            // Returns to the form. The typed room and phone values are kept for the next
            // submission.
            case R.id.btnOpenOk:
                clResult.setVisibility(View.GONE);
                clOpen1.setVisibility(View.VISIBLE);
                break;
            case R.id.tvTimeOpenS:
            // Both date labels open the same range picker.
            case R.id.tvTimeOpenE:
                showPop();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the open request without a mobile parameter. It is used only when the phone field was
     * empty at click time.
     */
    private void getRoom1(String roomName) {
        OkHttpUtils.post().url("https://hotel-api.example/hotel_xy/base/hotelRoom/OpenRoomBean")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("days", String.valueOf(days))
                .addParams("roomName", roomName)
                .build().execute(new MyStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("开房", "Exception is " + e.toString());
                // An exception text that contains "status" but not "html" is treated as a JSON
                // error body in the message and parsed into ErrorBean. Anything else, such as an
                // HTML error page or a network failure, is shown as raw exception text.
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
                Log.i("开房", "response is " + response);
                Gson gson = new Gson();
                LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                // Code 0 means the room was opened; any other code shows the server's message and
                // leaves the form in place.
                if (loginBean.getCode() == 0) {
                    tvOpenNum.setText("房间号：" + roomName);
                    // The phone field is read again here instead of being captured, so the summary
                    // shows the placeholder when the field is still empty.
                    if (TextUtils.isEmpty(etOPhone.getText().toString().trim())) {
                        tvOpenPhone.setText("手机号：" + "无");
                    } else {
                        tvOpenPhone.setText("手机号：" + etOPhone.getText().toString().trim());
                    }
                    tvOpenTime.setText("入住时间：" + inTime + "~" + outTime);
                    clResult.setVisibility(View.VISIBLE);
                    clOpen1.setVisibility(View.GONE);
                    // Tells RoomFragment to clear and reload its grid so the room's new status
                    // appears.
                    EventBus.getDefault().post(new RefreshEvent(true));
                } else {
                    ToastUtil.showMessage(loginBean.getMessage());
                }
            }
        });
    }

    /**
     * Same endpoint as getRoom1, but with the typed phone sent as mobile. The summary shows that
     * captured phone value, not the field's current text.
     */
    private void getRoom(String roomName, String phone) {
        OkHttpUtils.post().url("https://hotel-api.example/hotel_xy/base/hotelRoom/OpenRoomBean")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("days", String.valueOf(days))
                .addParams("mobile", phone)
                .addParams("roomName", roomName)
                .build().execute(new MyStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("开房", e.toString());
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
                Log.i("开房", "response is " + response);
                Gson gson = new Gson();
                LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                if (loginBean.getCode() == 0) {
                    // The refresh is posted before the summary is filled here, unlike getRoom1.
                    // Neither step depends on the other.
                    EventBus.getDefault().post(new RefreshEvent(true));
                    tvOpenNum.setText("房间号：" + roomName);
                    tvOpenPhone.setText("手机号：" + phone);
                    tvOpenTime.setText("入住时间：" + inTime + "~" + outTime);
                    clResult.setVisibility(View.VISIBLE);
                    clOpen1.setVisibility(View.GONE);
                } else {
                    ToastUtil.showMessage(loginBean.getMessage());
                }
            }
        });
    }

    private void showPop() {
        // The popup is built only when none exists. The dismiss listener resets datePop to null,
        // so each opening after a dismiss inflates a fresh layout and calendar.
        if (datePop == null) {
            final View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.date_pop_layout, null);
            CalendarList dateCl = contentView.findViewById(R.id.dateCl);

            dateCl.setOnDateSelected(new CalendarList.OnDateSelected() {
                @Override
                public void selected(String starDate, String endDate) {
                    Log.i("CalendarList", "startDate is " + starDate + "    endDate is " + endDate);
                    tvTimeStart.setText(starDate);
                    tvTimeEnd.setText(endDate);
                    inTime = starDate;
                    outTime = endDate;
                    // The confirm button appears only after the calendar reports a range. It is
                    // hidden again when it closes the popup.
                    contentView.findViewById(R.id.dateOk).setVisibility(View.VISIBLE);
                    //计算 天数
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date1 = null;
                    Date date2 = null;
                    try {
                        date1 = simpleDateFormat.parse(starDate);
                        date2 = simpleDateFormat.parse(endDate);
                        // Both dates are parsed at midnight, so, for example, an end date one day
                        // after the start gives 86,400,000 ms.
                        long diff = date2.getTime() - date1.getTime();//这样得到的差值是毫秒级别
                        // Integer division by 86,400,000 ms per day turns the example above into 1
                        // night. Picking the same day for start and end gives 0, which keeps
                        // submission blocked.
                        days = (int) (diff / (1000 * 60 * 60 * 24));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            contentView.findViewById(R.id.dateOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datePop != null) {
                        datePop.dismiss();
                        contentView.findViewById(R.id.dateOk).setVisibility(View.GONE);
                    }
                }
            });

            // Full screen and focusable, so touches outside the calendar do not reach the form
            // underneath while it is open.
            datePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            datePop.showAtLocation(clOpen, Gravity.CENTER, 0, 0);
            // The listener is added after showAtLocation but still runs on the first dismiss,
            // whether it comes from the confirm button or from touching outside.
            datePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    datePop = null;
                }
            });
        }
    }

}
