/*
 * Drives the bill tab's three segments (year, month and day lists) against the stub's bills, with
 * the year, month and day pickers. Expected rows, counts and totals are worked out from the
 * current date, so several assertions pick between two values depending on whether today is the
 * first of the month. One test works on the two bill adapters directly, to check what a recycled
 * row does when tapped.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.ixsania.liohotel.adapter.BillDayAdapter;
import com.ixsania.liohotel.adapter.BillMonthAdapter;
import com.ixsania.liohotel.bean.BillDayBean;
import com.ixsania.liohotel.bean.BillMonthBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

public class BillsTest extends HotelTestBase {
    /**
     * This is computed once, and every date-dependent expectation in this class is derived from
     * it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * segment picks the child of the segmented control: 0 is the year list, 1 the month list and 2
     * the day list, as the tests use them.
     */
    private Activity billScreen(int segment) throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlBill);
        click(((ViewGroup) main.findViewById(R.id.scBill)).getChildAt(segment));
        return main;
    }

    private String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * This counts the list's attached child views (the laid-out rows), not the adapter's item
     * count.
     */
    private int rows(Activity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getChildCount();
    }

    @Test
    public void yearListConfirmsThenSettlesAMonth() throws Exception {
        Activity main = billScreen(0);
        // On the first of the month, yesterday falls in the previous month. The expected figures
        // then drop from 7 days and 1476.00 to 6 days and 1278.00, a difference of one day and
        // 198.
        boolean yesterdayThisMonth = TODAY.getDayOfMonth() > 1;
        String month = TODAY.getMonthValue() + "月份";
        View row = row(main, R.id.rvYearBill, R.id.tvYearId, month);
        assertEquals((yesterdayThisMonth ? 7 : 6) + "天", cell(row, R.id.tvYearTime));
        assertEquals("￥" + (yesterdayThisMonth ? 1476 : 1278) + ".00", cell(row, R.id.tvYearSum));
        // Each tap advances the month's button text: 确认 becomes 结算, then 审核中, and a further tap
        // leaves it at 审核中. The row is looked up again on every pass because the list rebinds
        // after each tap.
        for (String state : new String[]{"确认", "结算", "审核中", "审核中"}) {
            row = row(main, R.id.rvYearBill, R.id.tvYearId, month);
            assertEquals(state, cell(row, R.id.btnYearState));
            click(row.findViewById(R.id.btnYearState));
        }
    }

    @Test
    public void yearPickerLoadsThatYear() throws Exception {
        Activity main = billScreen(0);
        click(main, R.id.tvSpYear);
        pick("2019");
        assertEquals("2019年", text(main, R.id.tvSpYear));
        // No rows are laid out for 2019.
        assertEquals(0, rows(main, R.id.rvYearBill));
        click(main, R.id.tvSpYear);
        // Picking the current year again must bring the current month's row back.
        pick(String.valueOf(TODAY.getYear()));
        assertNotNull(row(main, R.id.rvYearBill, R.id.tvYearId, TODAY.getMonthValue() + "月份"));
    }

    @Test
    public void monthListConfirmsADayThroughTheDialog() throws Exception {
        Activity main = billScreen(1);
        // The month segment shows its own list and the month picker, and hides the year list and
        // the day picker.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rvMonthBill).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rvYearBill).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSpMonth).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvSpDay).getVisibility());
        View row = row(main, R.id.rvMonthBill, R.id.tvMonthId, TODAY.toString());
        assertEquals(TODAY.getDayOfMonth() == 1 ? "6" : "3", cell(row, R.id.tvMonthTime));
        click(row.findViewById(R.id.btnMonthState));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming in the dialog turns today's button to 确认. The second tap below, answered with
        // the negative button, moves it to 审核中 and shows a success toast.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("确认", cell(row(main, R.id.rvMonthBill, R.id.tvMonthId, TODAY.toString()), R.id.btnMonthState));

        click(row(main, R.id.rvMonthBill, R.id.tvMonthId, TODAY.toString()).findViewById(R.id.btnMonthState));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("审核中", cell(row(main, R.id.rvMonthBill, R.id.tvMonthId, TODAY.toString()), R.id.btnMonthState));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthListFollowsTheYearAndMonthPickers() throws Exception {
        Activity main = billScreen(1);
        click(main, R.id.tvSpYear);
        pick("2019");
        assertEquals(0, rows(main, R.id.rvMonthBill));
        click(main, R.id.tvSpYear);
        pick(String.valueOf(TODAY.getYear()));
        // before is the 10th of the previous month. In January it falls in last year, so picking
        // its month within the current year must show no row for it; for example, today 2025-01-20
        // gives 2024-12-10, which is absent.
        LocalDate before = TODAY.minusMonths(1).withDayOfMonth(10);
        click(main, R.id.tvSpMonth);
        // Month items in the picker are zero-padded, so the value is formatted as %02d, giving 03
        // for March.
        pick(String.format("%02d", before.getMonthValue()));
        assertNull(row(main, R.id.rvMonthBill, R.id.tvMonthId, TODAY.toString()));
        assertEquals(before.getYear() == TODAY.getYear(), row(main, R.id.rvMonthBill, R.id.tvMonthId, before.toString()) != null);
    }

    @Test
    public void dayListAppealsABill() throws Exception {
        Activity main = billScreen(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSpDay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSpMonth).getVisibility());
        // The day list is keyed by room number. Room 103's bill is dated today and totals 396.
        View row = row(main, R.id.rvDayBill, R.id.tvDayId, "103");
        assertEquals(TODAY.toString(), cell(row, R.id.tvDayTime));
        assertEquals("396", cell(row, R.id.tvDaySum));
        click(row.findViewById(R.id.btnItAppeal));
        // The appeal changes only the tapped row's button to 已申诉; room 101's button still reads
        // 申诉.
        assertEquals("已申诉", cell(row(main, R.id.rvDayBill, R.id.tvDayId, "103"), R.id.btnItAppeal));
        assertEquals("申诉", cell(row(main, R.id.rvDayBill, R.id.tvDayId, "101"), R.id.btnItAppeal));
        assertEquals("申诉成功，将在一个工作日内审核完毕", ShadowToast.getTextOfLatestToast());
    }

    /** A row's view reused for a bill that can no longer be appealed or confirmed does nothing when tapped. */
    @Test
    public void reusedRowActsOnlyForABillThatAllowsIt() {
        // Two day bills with status 1 and 2, and two month bills with auditState 1 and 2. Each
        // adapter binds the first one and then reuses that view for the second.
        List<BillDayBean.DataBean> days = new Gson().fromJson("{\"data\":[{\"createTime\":\"" + TODAY + " 10:00:00\","
                + "\"status\":1},{\"createTime\":\"" + TODAY + " 11:00:00\",\"status\":2}]}", BillDayBean.class).getData();
        assertFalse(reusedButtonActs(new BillDayAdapter(R.layout.item_bill_day_layout, days), R.id.btnItAppeal));
        List<BillMonthBean.DataBean> months = new Gson().fromJson(
                "{\"data\":[{\"auditState\":1},{\"auditState\":2}]}", BillMonthBean.class).getData();
        assertFalse(reusedButtonActs(new BillMonthAdapter(R.layout.item_bill_month_layout, months), R.id.btnMonthState));
    }

    /** Binds one row view to the first item, then reuses it for the second, and taps its button. */
    private <K extends BaseViewHolder> boolean reusedButtonActs(BaseQuickAdapter<?, K> adapter, int buttonId) {
        // A one-element array lets the anonymous listener record the tap, because a local boolean
        // captured by it could not be assigned.
        final boolean[] tapped = {false};
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                tapped[0] = true;
            }
        });
        // A FrameLayout serves as the parent, and view type 0 is the adapter's ordinary row.
        K holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding the same holder again to item 1 mimics RecyclerView recycling a row for another
        // bill.
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(buttonId).performClick();
        return tapped[0];
    }

    @Test
    public void dayPickerListsTheChosenMonthsDaysAndLoadsADay() throws Exception {
        Activity main = billScreen(2);
        click(main, R.id.tvSpMonth);
        pick("02");
        // Room 103's bill is dated today, so it appears after picking 02 only when the current
        // month is February.
        assertEquals(TODAY.getMonthValue() == 2, row(main, R.id.rvDayBill, R.id.tvDayId, "103") != null);
        click(main, R.id.tvSpDay);
        RecyclerView days = latestPopup().findViewById(R.id.rvSp);
        // The day picker lists one item per day of February this year: 28, or 29 in a leap year.
        assertEquals(YearMonth.of(TODAY.getYear(), 2).lengthOfMonth(), days.getAdapter().getItemCount());
        click(main, R.id.tvSpMonth);
        pick(String.format("%02d", TODAY.getMonthValue()));
        click(main, R.id.tvSpDay);
        // After switching back to the current month, day 01 is chosen, and room 106's bill must be
        // listed for that day.
        pick("01");
        assertEquals("01日", text(main, R.id.tvSpDay));
        assertNotNull(row(main, R.id.rvDayBill, R.id.tvDayId, "106"));
    }
}
