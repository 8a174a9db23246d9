package com.ixsania.liohotel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * The start: the backend stub on a loopback port, LioHotel's launcher (LoginActivity) under Robolectric, the app's
 * host here; signs in with the seeded admin and prints what the main screen shows and the room grid.
 * Run: mvn -B -ntp -q test -Dtest=LioHotelStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LioHotelStart extends HotelTestBase {

    @Test
    public void start() throws Exception {
        Activity main = signIn("admin", "123456");
        System.out.println("主界面 (" + main.getClass().getSimpleName() + "):");
        int[][] tabs = {{R.id.tvOpen, R.id.tvOpenNote}, {R.id.tvExit, R.id.tvExitNote}, {R.id.tvExten, R.id.tvExtenNote},
                {R.id.tvRoom, R.id.tvRoomNote}, {R.id.tvBill, R.id.tvBillNote}, {R.id.tvAccount, R.id.tvAccountNote}};
        for (int[] tab : tabs) {
            System.out.println("  " + ((TextView) main.findViewById(tab[0])).getText()
                    + " " + ((TextView) main.findViewById(tab[1])).getText());
        }
        click(main, R.id.tlRoom);
        RecyclerView grid = main.findViewById(R.id.rvRoom);
        System.out.println("房间:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView room = grid.getChildAt(i).findViewById(R.id.tvItemRoom);
            int color = ((ColorDrawable) room.getBackground()).getColor() & 0xFFFFFF;
            System.out.println("  " + room.getText() + " " + (color == 0x0092E5 ? "空闲" : color == 0xE33C0B ? "入住" : "停用"));
        }
    }
}
