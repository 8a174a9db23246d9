/*
 * Tests LioHotel's sign-in, password change, log-out and back-to-exit behaviour under Robolectric.
 * Each test checks the activities started, the toasts shown and the values left in
 * PreferenceUtils. Most tests sign in the seeded admin with 123456 first. userMenu is the shared
 * path from the main screen's user popup to the next activity, and a test opens that intent itself
 * when it needs the screen.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsania.liohotel.activity.EditPswActivity;
import com.ixsania.liohotel.activity.LoginActivity;
import com.ixsania.liohotel.activity.MainActivity;
import com.ixsania.liohotel.uitls.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends HotelTestBase {

    /**
     * Clicks btnUserMg, then the given item in the newest popup, and returns the intent of the
     * next activity started. Robolectric gives null if the item started none. The activity itself
     * is not opened.
     */
    private Intent userMenu(Activity main, int item) throws Exception {
        click(main, R.id.btnUserMg);
        click(latestPopup().findViewById(item));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void seededAdminSignsInAndIsRememberedAfterwards() throws Exception {
        Activity main = signIn("admin", "123456");
        assertTrue(main instanceof MainActivity);
        assertTrue(PreferenceUtils.getString("user_token").startsWith("Bearer "));
        // Reopening the login screen after a successful sign-in must finish it at once and forward
        // to MainActivity, which shows that the sign-in was remembered.
        LoginActivity again = open(LoginActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOrEmptyCredentialsStayOnTheLoginScreen() throws Exception {
        // signIn gives null when the main screen is not reached. Each case then checks the toast
        // that gives the reason: a wrong password, or an empty account or password.
        assertNull(signIn("admin", "wrong"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(signIn("admin", ""));
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(signIn("", "123456"));
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts may leave auto_login switched on.
        assertFalse(PreferenceUtils.getBoolean("auto_login"));
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        Activity main = signIn("admin", "123456");
        Intent edit = userMenu(main, R.id.tvEditPsw);
        assertEquals(EditPswActivity.class.getName(), edit.getComponent().getClassName());
        EditPswActivity editPsw = open(EditPswActivity.class, edit);
        // A wrong old password must leave the screen open. The retry below retypes only etOldPsw,
        // so the new password is still 654321.
        type(editPsw, R.id.etOldPsw, "000000");
        type(editPsw, R.id.etNewPsw, "654321");
        click(editPsw, R.id.btnEditPsw);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(editPsw.isFinishing());
        type(editPsw, R.id.etOldPsw, "123456");
        click(editPsw, R.id.btnEditPsw);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editPsw.isFinishing());

        // Logs out before the sign-in attempts below, which check that only the new password
        // 654321 is now accepted.
        userMenu(main, R.id.tvLogOut);
        assertNull(signIn("admin", "123456"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(signIn("admin", "654321"));
    }

    @Test
    public void logOutReturnsToLoginAndEndsTheToken() throws Exception {
        Activity main = signIn("admin", "123456");
        String token = PreferenceUtils.getString("user_token");
        Intent login = userMenu(main, R.id.tvLogOut);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PreferenceUtils.getBoolean("auto_login"));
        // Puts the old token back so the request below carries it. A 401 then shows the server
        // ended it, not just that the app forgot it.
        PreferenceUtils.putString("user_token", token);
        assertTrue(api("base/hotelRoom/list").startsWith("401 "));
    }

    @Test
    public void anEndedTokenShowsTheServersMessage() throws Exception {
        Activity main = signIn("admin", "123456");
        // substring(7) strips the "Bearer " prefix checked in the first test, so the server ends
        // the token while the app still holds it.
        api("admin/logout/token", "token", PreferenceUtils.getString("user_token").substring(7));
        // Any authenticated action now fails. Checking out room 102 is used here, and the toast
        // must show the server's 401 message.
        click(main, R.id.tlExit);
        type(main, R.id.etERoomNu, "102");
        click(main, R.id.btnExit);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity main = signIn("admin", "123456");
        // The first press only warns with press_again_exit. The second comes straight after, well
        // within two seconds, and must finish the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
