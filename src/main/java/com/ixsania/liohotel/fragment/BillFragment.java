/*
 * Shows a hotel's bills at three levels (year, month and day), each in its own RecyclerView, and
 * lets the user pick the period from drop-down lists. initDate fills the shared year, month and
 * day fields from today's date and fetches all three lists. The selector popups then rewrite those
 * fields and refetch the lists that depend on them, with refreshDayBill clamping the day to the
 * new month first. Every request sends the stored user token as the Authorization header. On code
 * 0 the fragment rebuilds that list's adapter with a child-click handler, which posts a
 * confirmation, an audit-state change or an appeal and then reloads the list. The segment control
 * only switches which list and which selectors are visible and triggers no request.
 */
package com.ixsania.liohotel.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.adapter.BillDayAdapter;
import com.ixsania.liohotel.adapter.BillMonthAdapter;
import com.ixsania.liohotel.adapter.BillYearAdapter;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.BillDayBean;
import com.ixsania.liohotel.bean.BillMonthBean;
import com.ixsania.liohotel.bean.BillYearBean;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.ixsania.liohotel.view.SegmentControl;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * Holds all bill state. Each backing list is shared between a fetch callback and the adapter built
 * from it, and two of the fetches append rather than replace, so callers must clear those lists
 * before refetching.
 */
public class BillFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Selected period as strings. Year has four digits; month and day are zero-padded to two, e.g.
     * "03". Query parameters are built from these fields. Success callbacks that refetch read them
     * at callback time, so a reload uses whatever period is selected then, not the period of the
     * original request.
     */
    private String year;
    private String month;
    private String day;

    /**
     * Open selector popups, or null when not showing. Each dismiss listener resets its field to
     * null, so the next tap builds a fresh popup.
     */
    private PopupWindow yearPop;
    private PopupWindow monthPop;
    private PopupWindow dayPop;

    private ConstraintLayout clBill;

    /**
     * Selector labels that open the year, month and day popups. Each label shows the chosen value
     * followed by a unit character.
     */
    private TextView tvSpYear;
    private TextView tvSpMonth;
    private TextView tvSpDay;

    private SegmentControl scBill;

    /**
     * Containers whose visibility the segment control switches together with the matching lists.
     */
    private LinearLayout llYear;
    private LinearLayout llMonth;
    private LinearLayout llDay;

    private RecyclerView rvYear;
    private RecyclerView rvMonth;
    private RecyclerView rvDay;

    /**
     * Rows behind each list. The adapters receive these same list objects, and the click handlers
     * index into them by adapter position, so a row's position must match its index here.
     */
    private List<BillYearBean.DataBean> yearBeanList = new ArrayList<>();
    private List<BillMonthBean.DataBean> monthBeanList = new ArrayList<>();
    private List<BillDayBean.DataBean> dayBeanList = new ArrayList<>();

    /**
     * Adapters are created anew on every successful fetch, not updated in place.
     */
    private BillYearAdapter yearAdapter;
    private BillMonthAdapter monthAdapter;
    private BillDayAdapter dayAdapter;
    

    /**
     * Choices offered by the popups: years 2019 through 2039, months 01 to 12, and the days of the
     * selected month. All are strings in the same format as the year, month and day fields.
     */
    private List<String> dataYear = new ArrayList<>();
    private List<String> dataMonth = new ArrayList<>();
    private List<String> dataDay = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.bill_fragment;
    }

    /**
     * Returns an instance with an empty arguments bundle; the fragment reads no arguments.
     */
    public static BillFragment newInstance() {
        Bundle args = new Bundle();
        BillFragment fragment = new BillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds views under the given root, wires the selectors and the segment control, then loads
     * the initial data.
     */
    @Override
    public void onBindView(View view) {
        clBill = view.findViewById(R.id.clBill);
        scBill = view.findViewById(R.id.scBill);
        llYear = view.findViewById(R.id.llYear);
        llMonth = view.findViewById(R.id.llMonth);
        llDay = view.findViewById(R.id.llDay);

        tvSpYear = view.findViewById(R.id.tvSpYear);
        tvSpMonth = view.findViewById(R.id.tvSpMonth);
        tvSpDay = view.findViewById(R.id.tvSpDay);
        tvSpDay.setOnClickListener(this);
        tvSpYear.setOnClickListener(this);
        tvSpMonth.setOnClickListener(this);
        // Starting visibility matches segment 0, the year view, where only the year selector is
        // shown.
        tvSpYear.setVisibility(View.VISIBLE);
        tvSpMonth.setVisibility(View.GONE);
        tvSpDay.setVisibility(View.GONE);

        rvYear = view.findViewById(R.id.rvYearBill);
        rvMonth = view.findViewById(R.id.rvMonthBill);
        rvDay = view.findViewById(R.id.rvDayBill);
        // Each list needs its own LinearLayoutManager, because a LayoutManager instance can be
        // attached to only one RecyclerView.
        rvYear.setLayoutManager(new LinearLayoutManager(_mActivity));
        rvMonth.setLayoutManager(new LinearLayoutManager(_mActivity));
        rvDay.setLayoutManager(new LinearLayoutManager(_mActivity));

        scBill.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentIndex) {
                // Index 0 is year, 1 is month and 2 is day. Each finer level also shows the
                // coarser selectors, because the month query needs a year and the day query needs
                // both. Any other index changes nothing.
                switch (segmentIndex) {
                    case 0://年
                        llYear.setVisibility(View.VISIBLE);
                        llMonth.setVisibility(View.GONE);
                        llDay.setVisibility(View.GONE);

                        rvYear.setVisibility(View.VISIBLE);
                        rvMonth.setVisibility(View.GONE);
                        rvDay.setVisibility(View.GONE);

                        tvSpYear.setVisibility(View.VISIBLE);
                        tvSpMonth.setVisibility(View.GONE);
                        tvSpDay.setVisibility(View.GONE);
                        break;
                    case 1://月
                        llYear.setVisibility(View.GONE);
                        llMonth.setVisibility(View.VISIBLE);
                        llDay.setVisibility(View.GONE);

                        rvYear.setVisibility(View.GONE);
                        rvMonth.setVisibility(View.VISIBLE);
                        rvDay.setVisibility(View.GONE);

                        tvSpYear.setVisibility(View.VISIBLE);
                        tvSpMonth.setVisibility(View.VISIBLE);
                        tvSpDay.setVisibility(View.GONE);
                        break;
                    case 2://日
                        llYear.setVisibility(View.GONE);
                        llMonth.setVisibility(View.GONE);
                        llDay.setVisibility(View.VISIBLE);

                        rvYear.setVisibility(View.GONE);
                        rvMonth.setVisibility(View.GONE);
                        rvDay.setVisibility(View.VISIBLE);

                        tvSpYear.setVisibility(View.VISIBLE);
                        tvSpMonth.setVisibility(View.VISIBLE);
                        tvSpDay.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Runs after all views are bound, because initDate writes the selector labels and starts
        // requests whose callbacks set adapters on the lists.
        initDate();
    }

    /**
     * Fills the period fields and the popup choice lists from the device's current date, then
     * issues the three initial fetches.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1. The conditional yields either an int or a
        // padded String, and String.valueOf prints either one: March becomes "03" and November
        // "11".
        month = String.valueOf(calendar.get(Calendar.MONTH) + 1 >= 10 ?
                calendar.get(Calendar.MONTH) + 1 : "0" + (calendar.get(Calendar.MONTH) + 1));
        // Same padding for the day of month, e.g. the 5th becomes "05".
        day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) >= 10 ?
                calendar.get(Calendar.DAY_OF_MONTH) : "0" + calendar.get(Calendar.DAY_OF_MONTH));
        // Labels show the value plus a unit character, while the fields keep only the digits used
        // in queries.
        tvSpYear.setText(year + "年");
        tvSpMonth.setText(month + "月");
        tvSpDay.setText(day + "日");

        // Length of the current month, e.g. 30 for April. It sizes the initial day choices;
        // showDayPop rebuilds that list for whatever month is selected later.
        int dayOf = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= dayOf; i++) {
            dataDay.add(i < 10 ? "0" + i + "" : i + "");
        }

        // Twenty-one years, from 2019 + 0 to 2019 + 20 = 2039. The years offered do not depend on
        // today's date.
        for (int i = 0; i < 21; i++) {
            dataYear.add((2019 + i) + "");
        }

        for (int i = 1; i < 13; i++) {
            dataMonth.add(i < 10 ? "0" + i + "" : i + "");
        }

        // dayBeanList and yearBeanList are still empty here, so the two appending fetches start
        // clean.
        getDayBill(year, month, day);
        getMonthBill(year, month);
        getYearBill(year);
    }

    /**
     * Fetches the month list's rows for the given year and month and replaces monthBeanList with
     * them. This fetch clears the list itself, so the extra clears some callers do first change
     * nothing.
     */
    private void getMonthBill(String year, String month) {
        OkHttpUtils
                .get()
                .url("https://apitest.example/hotel_xy/base/hotelCountDayHotel/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("month", month)
                .addParams("year", year)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An error whose text contains "status" but not "html" is treated as
                        // carrying a JSON error body in its message; that body is parsed as
                        // ErrorBean and its inner message is shown. Any other error, such as a
                        // network failure or an HTML error page, shows the raw exception message.
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A code of 0 marks success. Any other code shows the server's message and
                        // leaves the list and adapter as they were.
                        BillMonthBean bean = new Gson().fromJson(response, BillMonthBean.class);
                        if (bean.getCode() == 0) {
                            monthBeanList.clear();
                            monthBeanList.addAll(bean.getData());
                            // The listener reads monthBeanList at click time, so it sees the rows
                            // stored by the most recent successful fetch.
                            monthAdapter = new BillMonthAdapter(R.layout.item_bill_month_layout, monthBeanList);
                            rvMonth.setAdapter(monthAdapter);
                            monthAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // A click on any child view of a month row asks for
                                    // confirmation before posting that row's countId.
                                    showMonthOkDialog(monthBeanList.get(position).getCountId());
                                }
                            });
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks the user to confirm that a month bill has been checked. The action is wired to the
     * negative button, labelled confirm; the positive button, labelled cancel, only closes the
     * dialog. Keep this mapping in mind if the buttons are reordered or restyled.
     */
    private void showMonthOkDialog(String countId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        builder.setTitle("账单确认")
                .setMessage("账单已核对完成？")
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appealMonthBill(countId);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        builder.show();
    }

    /**
     * Posts the month confirmation for one countId. On success it refetches the month list for the
     * currently selected year and month, then shows a success toast.
     */
    private void appealMonthBill(String countId) {
        OkHttpUtils
                .post()
                .url("https://apitest.example/hotel_xy/base/hotelCountDayHotel/updateByHotel")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("countId", countId)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Update responses are parsed as LoginBean; only its code and message are
                        // read.
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            monthBeanList.clear();
                            getMonthBill(year, month);
                            ToastUtil.showMessage("操作成功");
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Joins the padded fields with hyphens into a four-digit-year, two-digit-month, two-digit-day
     * string and fetches that date's bill rows. This fetch appends to dayBeanList without clearing
     * it, so callers must clear first or the rows would appear twice; initDate starts empty and
     * billAppeal clears.
     */
    private void getDayBill(String year, String month, String day) {
        String date = year + "-" + month + "-" + day;

        OkHttpUtils
                .get()
                .url("https://apitest.example/hotel_xy/base/hotelCountDay/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("date", date)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("日账单", response);
                        BillDayBean bean = new Gson().fromJson(response, BillDayBean.class);
                        if (bean.getCode() == 0) {
                            // Appends to dayBeanList; the caller must already have cleared it.
                            dayBeanList.addAll(bean.getData());
                            dayAdapter = new BillDayAdapter(R.layout.item_bill_day_layout, dayBeanList);
                            rvDay.setAdapter(dayAdapter);
                            dayAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // A click on any child view of a day row files an appeal for
                                    // that row at once, with no confirmation dialog.
                                    billAppeal(dayBeanList.get(position).getCountId());
                                }
                            });
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the year list's rows for the given year. Like getDayBill it appends, so callers
     * clear yearBeanList first; appealYearBill and the year popup both do.
     */
    private void getYearBill(String year) {
        OkHttpUtils
                .get()
                .url("https://apitest.example/hotel_xy/base/hotelCountMonthHotel/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("year", year)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BillYearBean bean = new Gson().fromJson(response, BillYearBean.class);
                        if (bean.getCode() == 0) {
                            // Appends to yearBeanList; the caller must already have cleared it.
                            yearBeanList.addAll(bean.getData());
                            yearAdapter = new BillYearAdapter(R.layout.item_bill_year_layout, yearBeanList);
                            rvYear.setAdapter(yearAdapter);
                            yearAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The row's auditState chooses the action: 1 posts state 2, 2
                                    // or 4 posts state 3, and 0, 3 or any other value does
                                    // nothing. The new value is sent as a plain number.
                                    switch (yearBeanList.get(position).getAuditState()) {
                                        case 0:
                                            break;
                                        case 1:
                                            appealYearBill(2, yearBeanList.get(position).getCountId());
                                            break;
                                        case 2:
                                        case 4:
                                            appealYearBill(3, yearBeanList.get(position).getCountId());
                                            break;
                                        case 3:
                                            break;
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Posts a new auditState for one countId. The callback does not read the state. On success it
     * clears and refetches the year list for the currently selected year; unlike the month and day
     * updates, it shows no success toast.
     */
    private void appealYearBill(final int state, String countId) {
        OkHttpUtils
                .post()
                .url("https://apitest.example/hotel_xy/base/hotelCountMonthHotel/updateByHotel")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("auditState", String.valueOf(state))
                .addParams("countId", countId)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("年", response);
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            yearBeanList.clear();
                            getYearBill(year);
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Files an appeal for one day row, sending its countId as countDayId together with a fixed
     * reason text meaning "bill abnormal". On success it clears and refetches the day list for the
     * selected date and tells the user the appeal will be reviewed within one working day.
     */
    private void billAppeal(String countDayId) {
        OkHttpUtils
                .post()
                .url("https://apitest.example/hotel_xy/base/hotelCountUnusual/add")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("countDayId", countDayId)
                .addParams("reason", "账单异常")
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            dayBeanList.clear();
                            getDayBill(year, month, day);
                            ToastUtil.showMessage("申诉成功，将在一个工作日内审核完毕");
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Opening one selector first dismisses the other two, so at most one of these popups is open.
     * Each dismiss also nulls that popup's field through its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSpYear:
                if (monthPop != null) {
                    monthPop.dismiss();
                }
                if (dayPop != null) {
                    dayPop.dismiss();
                }
                showYearPop();
                break;
            case R.id.tvSpMonth:
                if (yearPop != null) {
                    yearPop.dismiss();
                }
                if (dayPop != null) {
                    dayPop.dismiss();
                }
                showMonthPop();
                break;
            case R.id.tvSpDay:
                if (yearPop != null) {
                    yearPop.dismiss();
                }
                if (monthPop != null) {
                    monthPop.dismiss();
                }
                showDayPop();
                break;
            default:
                break;
        }
    }

    //日
    private void showDayPop() {
        // Rebuilds the day choices for the selected year and month before any popup is built, so
        // the list length matches that month. A popup is created and shown only when dayPop is
        // null; if one is already open, nothing new is shown.
        Log.i("日期", "dataDay size is " + dataDay.size() + "   year is " + year + "    month is " + month);
        dataDay.clear();
        Calendar calendar = Calendar.getInstance();
        // Setting the day to 1 keeps the date valid for any month. For example, on the 31st,
        // setting month 02 would otherwise roll into March and report 31 days instead of 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        int dayOf = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= dayOf; i++) {
            dataDay.add(i < 10 ? "0" + i + "" : i + "");
        }
        Log.i("日期", "dataDay size is " + dataDay.size() + "  dayOf is " + dayOf);
        if (dayPop == null) {
            // The content view is inflated without a parent because the PopupWindow hosts it. The
            // adapter reads dataDay by position each time it binds a row.
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.pop_date_list_layout, null);
            RecyclerView rv = contentView.findViewById(R.id.rvSp);
            rv.setLayoutManager(new LinearLayoutManager(_mActivity));
            rv.setAdapter(new RecyclerView.Adapter<InnerViewHolder>() {
                @NonNull
                @Override
                public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new InnerViewHolder(LayoutInflater.from(_mActivity).inflate(R.layout.spinner_item, parent, false));
                }

                @Override
                public void onBindViewHolder(@NonNull InnerViewHolder holder, final int position) {
                    // Clicking a day stores it in the day field, updates the label, fetches that
                    // date's bills through the clearing variant, and closes the popup, which nulls
                    // dayPop.
                    holder.tvSp.setText(dataDay.get(position));
                    holder.tvSp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvSpDay.setText(dataDay.get(position) + "日");
                            day = dataDay.get(position);
                            showDayBill(year + "-" + month + "-" + day);
                            dayPop.dismiss();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return dataDay.size();
                }
            });
            // Width matches the measured width of the anchor label, height is 600 px, and
            // focusable is true so the popup takes input focus.
            dayPop = new PopupWindow(contentView, tvSpDay.getMeasuredWidth(), 600, true);
            // Drops the popup down 20 px below the day label.
            dayPop.showAsDropDown(tvSpDay, 0, 20, Gravity.BOTTOM);
            // The listener is set after showing. It clears dayPop so the next tap rebuilds the
            // popup with fresh choices.
            dayPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dayPop = null;
                }
            });
        }
    }

    /**
     * Same request as getDayBill, but it clears dayBeanList before appending, so it can be called
     * again for a new date without duplicating rows. The day popup and refreshDayBill use it.
     */
    private void showDayBill(String date) {
        OkHttpUtils
                .get()
                .url("https://apitest.example/hotel_xy/base/hotelCountDay/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("date", date)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ((e.toString().contains("status")) & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("日账单", response);
                        BillDayBean bean = new Gson().fromJson(response, BillDayBean.class);
                        if (bean.getCode() == 0) {
                            // Clearing here is what separates this method from getDayBill.
                            dayBeanList.clear();
                            dayBeanList.addAll(bean.getData());
                            dayAdapter = new BillDayAdapter(R.layout.item_bill_day_layout, dayBeanList);
                            rvDay.setAdapter(dayAdapter);
                            dayAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    billAppeal(dayBeanList.get(position).getCountId());
                                }
                            });
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    //年、月变更后刷新日账单，日不超过该月天数
    private void refreshDayBill() {
        // Called after a year or month change. It clamps the selected day to the new month's
        // length and refetches the day list. For example, day "31" with month "04" gives 30 days,
        // so day becomes "30". The clamped value needs no padding, because every month has at
        // least 28 days.
        Calendar calendar = Calendar.getInstance();
        // Sets the year, the zero-based month and day 1 in one call, which avoids the month
        // rollover that showDayPop also guards against.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
        int dayOf = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (Integer.parseInt(day) > dayOf) {
            day = String.valueOf(dayOf);
            tvSpDay.setText(day + "日");
        }
        // The day list is refetched even when the day was not clamped, because its date string
        // includes the new year or month.
        showDayBill(year + "-" + month + "-" + day);
    }

    //月
    private void showMonthPop() {
        // Builds and shows the month list when no month popup is open. The twelve choices never
        // change, so nothing is rebuilt first.
        if (monthPop == null) {
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.pop_date_list_layout, null);
            RecyclerView rv = contentView.findViewById(R.id.rvSp);
            rv.setLayoutManager(new LinearLayoutManager(_mActivity));
            rv.setAdapter(new RecyclerView.Adapter<InnerViewHolder>() {
                @NonNull
                @Override
                public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new InnerViewHolder(LayoutInflater.from(_mActivity).inflate(R.layout.spinner_item, parent, false));
                }

                @Override
                public void onBindViewHolder(@NonNull InnerViewHolder holder, final int position) {
                    holder.tvSp.setText(dataMonth.get(position));
                    holder.tvSp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvSpMonth.setText(dataMonth.get(position) + "月");
                            // Selecting a month refetches the month list, then clamps the day and
                            // refetches the day list. The year list does not depend on the month,
                            // so it is left as is.
                            month = dataMonth.get(position);
                            monthBeanList.clear();
                            getMonthBill(year, month);
                            refreshDayBill();
                            // Dismissing last means the two requests are already started; the
                            // dismiss listener then nulls monthPop.
                            monthPop.dismiss();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return dataMonth.size();
                }
            });
            // Same size and placement rules as the day popup, anchored to the month label.
            monthPop = new PopupWindow(contentView, tvSpMonth.getMeasuredWidth(), 600, true);
            monthPop.showAsDropDown(tvSpMonth, 0, 20, Gravity.BOTTOM);
            monthPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    monthPop = null;
                }
            });
        }
    }

    //年
    private void showYearPop() {
        // Builds and shows the year list when no year popup is open; the 21 year choices are
        // fixed.
        if (yearPop == null) {
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.pop_date_list_layout, null);
            RecyclerView rv = contentView.findViewById(R.id.rvSp);
            rv.setLayoutManager(new LinearLayoutManager(_mActivity));
            rv.setAdapter(new RecyclerView.Adapter<InnerViewHolder>() {
                @NonNull
                @Override
                public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new InnerViewHolder(LayoutInflater.from(_mActivity).inflate(R.layout.spinner_item, parent, false));
                }

                @Override
                public void onBindViewHolder(@NonNull InnerViewHolder holder, final int position) {
                    holder.tvSp.setText(dataYear.get(position));
                    holder.tvSp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvSpYear.setText(dataYear.get(position) + "年");
                            // A new year refetches all three lists: the year list after clearing
                            // its appended rows, the month list for the current month, and the day
                            // list after clamping. For example, day "29" with month "02" falls
                            // back to "28" when the new year is not a leap year.
                            year = dataYear.get(position);
                            // Unlike the day and month popups, this one is dismissed before the
                            // refetches, so yearPop is already null while they start.
                            yearPop.dismiss();
                            yearBeanList.clear();
                            getYearBill(year);
                            getMonthBill(year, month);
                            refreshDayBill();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return dataYear.size();
                }
            });
            // Same size and placement rules as the other popups, anchored to the year label.
            yearPop = new PopupWindow(contentView, tvSpYear.getMeasuredWidth(), 600, true);
            yearPop.showAsDropDown(tvSpYear, 0, 20, Gravity.BOTTOM);
            yearPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    yearPop = null;
                }
            });
        }
    }


    /**
     * View holder for one popup row. It keeps the TextView that displays a choice and receives its
     * click.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        TextView tvSp;

        public InnerViewHolder(View itemView) {
            super(itemView);
            tvSp = itemView.findViewById(R.id.tvRvSp);
        }
    }
}
