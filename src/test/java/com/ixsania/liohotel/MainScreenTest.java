/*
 * Checks that the six bottom tabs each show their own page inside MainFragment, hide the others
 * and mark only themselves as checked. It also checks that this choice survives the main screen
 * being recreated. Both tests assume the tab order in TABS matches the order of MainFragment's
 * child fragments.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsania.liohotel.fragment.MainFragment;
import com.ixsania.liohotel.view.TabGuideLayout;

import org.junit.Test;

import java.util.List;

public class MainScreenTest extends HotelTestBase {
    /**
     * The order matters, because a tab's index here is compared with its page's index among
     * MainFragment's child fragments.
     */
    private static final int[] TABS = {R.id.tlOpen, R.id.tlExit, R.id.tlExten, R.id.tlRoom, R.id.tlBill, R.id.tlAccount};

    @Test
    public void eachTabShowsItsPageAndHidesTheOthers() throws Exception {
        Activity main = signIn("admin", "123456");
        // The activity's first fragment hosts the six pages as child fragments.
        Fragment mainFragment = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
        assertTrue(mainFragment instanceof MainFragment);
        List<Fragment> pages = mainFragment.getChildFragmentManager().getFragments();
        assertEquals(6, pages.size());
        assertEquals("开房", ((TextView) main.findViewById(R.id.tvOpen)).getText().toString());
        for (int tab = 0; tab < TABS.length; tab++) {
            click(main, TABS[tab]);
            for (int page = 0; page < pages.size(); page++) {
                // For each tab tapped, only the page and tab at the same index are visible and
                // checked.
                assertEquals(page == tab, pages.get(page).isVisible());
                assertEquals(page == tab, ((TabGuideLayout) main.findViewById(TABS[page])).tabCheck);
            }
        }
        // After the last tab, the first page (shown at start) must still be hidden.
        assertFalse(pages.get(0).isVisible());
    }

    @Test
    public void recreatedMainScreenKeepsTheCheckedTab() throws Exception {
        Activity main = signIn("admin", "123456");
        // tlRoom is index 3, so page 3 is the one expected after recreation.
        click(main, R.id.tlRoom);
        // recreate saves and restores state as a rotation would. The new activity replaces main.
        main = recreate(main);
        List<Fragment> pages = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments();
        for (int page = 0; page < pages.size(); page++) {
            assertEquals(page == 3, pages.get(page).isVisible());
            assertEquals(page == 3, ((TabGuideLayout) main.findViewById(TABS[page])).tabCheck);
        }
        // The tab labels' selected state must also follow the restored tab.
        assertTrue(main.findViewById(R.id.tvRoom).isSelected());
        assertFalse(main.findViewById(R.id.tvOpen).isSelected());
    }
}
