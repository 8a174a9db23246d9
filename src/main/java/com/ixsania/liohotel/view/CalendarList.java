/*
 * Builds the month grid after inflation and keeps a two-click range, highlighting every day
 * between the picks. Each day view carries its date as a zero-padded tag, so plain string
 * comparison orders dates correctly. The listener hears only of completed ranges.
 */
package com.ixsania.liohotel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 入住日期选择：从本月起列出六个月，第一次点击选入住日，第二次点击选离店日，
 * 之后回调 selected(开始, 结束)，日期格式 yyyy-MM-dd；布局中的子控件（确定按钮 dateOk）排在日历下方
 */
public class CalendarList extends LinearLayout implements View.OnClickListener {
    private static final int MONTHS = 6;
    /**
     * Holds only the real day cells, not the padding cells; onClick walks this list to recolor.
     */
    private List<TextView> dayViews = new ArrayList<>();
    /**
     * Both are null until the first click; a non-null start with a null end means only a start is
     * picked.
     */
    private String startDate, endDate;
    private OnDateSelected onDateSelected;

    public CalendarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zero-padded year-month-day text sorts in date order, and onClick's compareTo depends on
        // that.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        LinearLayout months = new LinearLayout(getContext());
        months.setOrientation(VERTICAL);
        for (int m = 0; m < MONTHS; m++) {
            Calendar calendar = Calendar.getInstance();
            // Moving to day 1 before shifting months makes DAY_OF_WEEK below describe the month's
            // first day.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, m);
            TextView title = new TextView(getContext());
            title.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
            title.setGravity(Gravity.CENTER);
            months.addView(title);
            // Empty cells before day 1, with rows starting on Sunday: DAY_OF_WEEK runs from 1
            // (Sunday) to 7, so a month that starts on Wednesday (4) gets 3 blanks.
            int blank = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int dayOf = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            LinearLayout week = null;
            // Rounds blanks plus days up to whole weeks: 3 blanks plus 31 days is 34, and (34 + 6)
            // / 7 * 7 gives 35 cells, five rows with one blank at the end.
            for (int i = 0; i < (blank + dayOf + 6) / 7 * 7; i++) {
                // A new row starts every seven cells; i begins at 0, so week is set before its
                // first use.
                if (i % 7 == 0) {
                    week = new LinearLayout(getContext());
                    months.addView(week);
                }
                TextView day = new TextView(getContext());
                day.setGravity(Gravity.CENTER);
                day.setPadding(0, 20, 0, 20);
                // Width 0 with weight 1 shares each row equally among its seven cells.
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                // Cells outside this range stay blank, untagged and unclickable.
                if (i >= blank && i < blank + dayOf) {
                    // Moves the shared calendar to this day so the tag gets the right date; i -
                    // blank + 1 runs from 1 to dayOf, so it stays in the month.
                    calendar.set(Calendar.DAY_OF_MONTH, i - blank + 1);
                    day.setText(String.valueOf(i - blank + 1));
                    day.setTag(format.format(calendar.getTime()));
                    day.setOnClickListener(this);
                    dayViews.add(day);
                }
            }
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(months);
        // Index 0 puts the calendar above the children declared in the layout; height 0 with
        // weight 1 lets it fill the space they leave.
        addView(scrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void onClick(View v) {
        String date = (String) v.getTag();
        // A click starts a new range when there is no start, when a range is already complete, or
        // when the date comes before the start; otherwise it closes the range. Clicking the 10th,
        // then the 14th, marks 10 to 14; clicking the same day twice gives a one-day range.
        if (startDate == null || endDate != null || date.compareTo(startDate) < 0) {
            startDate = date;
            endDate = null;
        } else {
            endDate = date;
        }
        for (TextView day : dayViews) {
            String tag = (String) day.getTag();
            // With no end yet, the range is just the start day, so only that cell is highlighted.
            boolean inRange = tag.compareTo(startDate) >= 0 && tag.compareTo(endDate == null ? startDate : endDate) <= 0;
            day.setBackgroundColor(inRange ? Color.parseColor("#0092E5") : Color.TRANSPARENT);
        }
        // Fires only on the closing click; a restart clears endDate, so an old range is never
        // reported again.
        if (endDate != null && onDateSelected != null) {
            onDateSelected.selected(startDate, endDate);
        }
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        this.onDateSelected = onDateSelected;
    }

    public interface OnDateSelected {
        void selected(String starDate, String endDate);
    }
}
