/*
 * Covers the open-room, check-out, extend and room-grid pages against the stub's seeded rooms.
 * Tests check the result panels, the refusal toasts, and the colour of room cells in the grid. The
 * check-out test follows through to the bill tab to find the new bill. Helpers pick dates in the
 * calendar pop-up, submit a room number with the Enter key, and read a cell's colour.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class RoomsTest extends HotelTestBase {
    /**
     * This is an ISO date such as 2025-03-07, which matches the calendar's day tags; substring(8)
     * gives the day of month for the day picker.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Switches to the room tab on each call and reads the cell's background colour. The mask drops
     * alpha, so 0xFFE33C0B becomes 0xE33C0B, the colour an occupied room gets after opening.
     */
    private int roomColor(Activity main, String room) throws Exception {
        click(main, R.id.tlRoom);
        View cell = row(main, R.id.rvRoom, R.id.tvItemRoom, room).findViewById(R.id.tvItemRoom);
        return ((ColorDrawable) cell.getBackground()).getColor() & 0xFFFFFF;
    }

    private void pickRange(Activity main, String start, String end) throws Exception {
        click(main, R.id.tvTimeOpenS);
        View pop = latestPopup();
        // Calendar days are found by their ISO date tag. The OK button is expected to be visible
        // only after both ends are chosen.
        click(pop.findViewWithTag(start));
        click(pop.findViewWithTag(end));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.dateOk).getVisibility());
        click(pop.findViewById(R.id.dateOk));
    }

    private void enter(Activity activity, int id, String room) throws Exception {
        type(activity, id, room);
        // The Enter key starts the room lookup. Settling here is needed because the lookup is not
        // triggered by a click.
        activity.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /**
     * Overloads the base class's open(Class, Intent); this one fills the open-room form and
     * submits it.
     */
    private void open(Activity main, String room, String phone) throws Exception {
        type(main, R.id.etORoomNu, room);
        type(main, R.id.etOPhone, phone);
        click(main, R.id.btnOpen);
    }

    @Test
    public void openRoomWithPhoneShowsTheResultAndOccupiesTheRoom() throws Exception {
        Activity main = signIn("admin", "123456");
        String end = LocalDate.now().plusDays(2).toString();
        pickRange(main, TODAY, end);
        assertEquals(end, text(main, R.id.tvTimeOpenE));
        open(main, "101", "13800000000");
        assertEquals(View.VISIBLE, main.findViewById(R.id.clOpenResult).getVisibility());
        assertEquals("房间号：101", text(main, R.id.tvOpenNumber));
        assertEquals("手机号：13800000000", text(main, R.id.tvOpenPhone));
        assertEquals("入住时间：" + TODAY + "~" + end, text(main, R.id.tvOpenTime));
        assertEquals(0xE33C0B, roomColor(main, "101"));
    }

    @Test
    public void openRoomWithoutPhoneAlsoRefreshesTheGrid() throws Exception {
        Activity main = signIn("admin", "123456");
        pickRange(main, TODAY, LocalDate.now().plusDays(1).toString());
        open(main, "103", "");
        // An empty phone number is shown as 无.
        assertEquals("手机号：无", text(main, R.id.tvOpenPhone));
        assertEquals(0xE33C0B, roomColor(main, "103"));
    }

    @Test
    public void openRoomRefusals() throws Exception {
        Activity main = signIn("admin", "123456");
        // Refusals come in order: no date range picked yet, then an empty room number, then room
        // 102, which is already occupied.
        open(main, "101", "");
        assertEquals("请先选择入住时间", ShadowToast.getTextOfLatestToast());
        pickRange(main, TODAY, LocalDate.now().plusDays(1).toString());
        open(main, "", "");
        assertEquals("请先填写开房信息", ShadowToast.getTextOfLatestToast());
        open(main, "102", "");
        assertEquals("该房间已入住", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.clOpenResult).getVisibility());
    }

    @Test
    public void checkOutFreesTheRoomAndBooksTodaysBill() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlExit);
        enter(main, R.id.etERoomNu, "102");
        // The seeded stay in room 102 began at 14:00 yesterday.
        String inTime = LocalDate.now().minusDays(1) + " 14:00:00";
        assertEquals("手机号：13911112222", text(main, R.id.tvExitPhone));
        assertEquals("入住时间：" + inTime, text(main, R.id.tvExitTime));
        click(main, R.id.btnExit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clExitResult).getVisibility());
        assertEquals("房间号：102", text(main, R.id.tvExitReNumber));
        assertEquals("手机号：13911112222", text(main, R.id.tvExitRePhone));
        assertEquals("入住时间：" + inTime, text(main, R.id.tvExitReTime));
        // After check-out, room 102 takes the free-room colour that 101 shows in the grid test.
        assertEquals(0x0092E5, roomColor(main, "102"));

        click(main, R.id.tlBill);
        click(((ViewGroup) main.findViewById(R.id.scBill)).getChildAt(2));
        click(main, R.id.tvSpDay);
        // Picks today's day so the day list shows the bill booked by the check-out.
        pick(TODAY.substring(8));
        assertTrue(row(main, R.id.rvDayBill, R.id.tvDayId, "102") != null);
    }

    @Test
    public void checkOutOfARoomOtherThanTheOneLookedUpShowsThatRoom() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlExit);
        enter(main, R.id.etERoomNu, "102");
        // The number is changed without a new lookup. The result shows the typed room 105 with an
        // empty phone and time.
        type(main, R.id.etERoomNu, "105");
        click(main, R.id.btnExit);
        assertEquals("房间号：105", text(main, R.id.tvExitReNumber));
        assertEquals("手机号：", text(main, R.id.tvExitRePhone));
        assertEquals("入住时间：", text(main, R.id.tvExitReTime));
    }

    @Test
    public void checkOutRefusals() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlExit);
        click(main, R.id.btnExit);
        assertEquals("请先填写房间号", ShadowToast.getTextOfLatestToast());
        // Enter on an empty field prompts for a number. Room 101 has no stay, so its lookup fails,
        // and a check-out after that failed lookup is refused.
        enter(main, R.id.etERoomNu, "");
        assertEquals("请先输入房间信息", ShadowToast.getTextOfLatestToast());
        enter(main, R.id.etERoomNu, "101");
        assertEquals("未搜索到房间入住信息", ShadowToast.getTextOfLatestToast());
        click(main, R.id.btnExit);
        assertEquals("该房间无人入住", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.clExitResult).getVisibility());
    }

    @Test
    public void extendMovesTheStaysEndOn() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlExten);
        enter(main, R.id.etETRoomNu, "105");
        assertEquals("手机号：13933334444", text(main, R.id.tvExtenPhone));
        // Three adds and one reduce leave 2 extra days. The stay's end is expected to move to
        // 15:30 three days from today.
        for (int id : new int[]{R.id.ibAdd, R.id.ibAdd, R.id.ibAdd, R.id.ibReduce}) {
            click(main, id);
        }
        assertEquals("2", text(main, R.id.tvExtenDay));
        click(main, R.id.btnExten);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clExtenResult).getVisibility());
        assertEquals("房间号：105", text(main, R.id.tvExtenReNumber));
        assertTrue(api("base/hotelRoom/get?roomName=105").contains(
                "\"outTime\":\"" + LocalDate.now().plusDays(3) + " 15:30:00\""));
    }

    @Test
    public void extendRefusals() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlExten);
        // Reducing at 0 keeps the count at 0.
        click(main, R.id.ibReduce);
        assertEquals("0", text(main, R.id.tvExtenDay));
        // The number is typed but never looked up, so the extension is refused.
        type(main, R.id.etETRoomNu, "105");
        click(main, R.id.btnExten);
        assertEquals("请填写房间号并且搜索房间信息", ShadowToast.getTextOfLatestToast());
        enter(main, R.id.etETRoomNu, "105");
        // Editing the number after looking up 105 also gets the extension refused.
        type(main, R.id.etETRoomNu, "102");
        click(main, R.id.ibAdd);
        click(main, R.id.btnExten);
        assertEquals("请填写房间号并且搜索房间信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.clExtenResult).getVisibility());
    }

    @Test
    public void roomGridColoursOpensFreeRoomsAndShowsDevices() throws Exception {
        Activity main = signIn("admin", "123456");
        // 0x0092E5 is the free colour and 0xE33C0B the occupied one; 108 has a third colour.
        assertEquals(0x0092E5, roomColor(main, "101"));
        assertEquals(0xE33C0B, roomColor(main, "102"));
        assertEquals(0x77787B, roomColor(main, "108"));

        // Tapping occupied room 105 shows its device panel, and the OK button returns to the grid.
        click(row(main, R.id.rvRoom, R.id.tvItemRoom, "105").findViewById(R.id.tvItemRoom));
        assertEquals(View.VISIBLE, main.findViewById(R.id.clRoom1).getVisibility());
        assertEquals("设备ID：D105", text(main, R.id.tvRoomEqmId));
        assertEquals("设备名称：智能门锁105", text(main, R.id.tvRoomEqmName));
        assertEquals("校验码：JY105", text(main, R.id.tvRoomCode));
        assertEquals("状态：使用中", text(main, R.id.tvRoomState));
        click(main, R.id.btnRoomOk);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clRoom).getVisibility());

        // Tapping free room 104 switches to the open-room page with that number filled in.
        click(row(main, R.id.rvRoom, R.id.tvItemRoom, "104").findViewById(R.id.tvItemRoom));
        Fragment openPage = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        assertTrue(openPage.isVisible());
        assertEquals("104", text(main, R.id.etORoomNu));
    }
}
