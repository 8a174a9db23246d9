/*
 * Exercises the account tab against the backend stub by signing in as admin. It checks which staff
 * rows and type labels are listed, that the add dialog creates a working account or refuses bad
 * input, and that deleting asks for confirmation first. Sign-in checks go through the api helper
 * straight to the stub rather than through the login screen.
 */
package com.ixsania.liohotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixsania.liohotel.activity.LoginActivity;
import com.ixsania.liohotel.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends HotelTestBase {

    /**
     * Signing in as admin also stores the token and the auto_login flag that later api calls and
     * reopened screens rely on.
     */
    private Activity accountScreen() throws Exception {
        Activity main = signIn("admin", "123456");
        click(main, R.id.tlAccount);
        return main;
    }

    /**
     * Looks up the row whose name column shows userName and returns its type label, or null when
     * no laid-out row shows that name.
     */
    private String type(Activity main, String userName) {
        View row = row(main, R.id.rvAccount, R.id.tvAccRvName, userName);
        return row == null ? null : ((TextView) row.findViewById(R.id.tvAccRvType)).getText().toString();
    }

    /** Fills the add dialog; role is the pop-up item to pick, or 0 for none. */
    private AlertDialog add(Activity main, String name, String password, int role) throws Exception {
        // click settles before returning, so the dialog opened by the add button is already the
        // latest one.
        click(main, R.id.btnAccAdd);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAddAccName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etAddAccPsw)).setText(password);
        // Passing 0 leaves the type unpicked, which the empty-fields test uses as one of its
        // refusals.
        if (role != 0) {
            click(dialog.findViewById(R.id.tvAddAccType));
            // The role is the id of an item view inside the pop-up that tapping the type field
            // opens.
            click(latestPopup().findViewById(role));
        }
        click(dialog.findViewById(R.id.btnAddAccOk));
        // The dialog is returned even when it stayed open, so callers can check isShowing.
        return dialog;
    }

    private boolean signsIn(String name, String password) throws Exception {
        // api returns the status followed by the body, so a successful login shows up as a code 0
        // inside that text.
        return api("admin/login", "username", name, "password", password).contains("\"code\":0");
    }

    @Test
    public void listShowsStaffWithTheirTypesAndHidesTheAdmin() throws Exception {
        accountScreen();
        // This call carries the admin token saved by accountScreen's sign-in, and adds a type-4
        // account behind the app's back.
        api("base/hotel/adduser", "username", "repair", "password", "123456", "type", "4", "roleId", "9");
        // Because auto_login is now set, a fresh LoginActivity immediately starts the main screen.
        // Opening that intent builds a new main screen whose list is loaded again and includes the
        // account just added.
        Activity main = open(MainActivity.class, shadowOf(open(LoginActivity.class, null)).getNextStartedActivity());
        click(main, R.id.tlAccount);
        assertNull(type(main, "admin"));
        assertEquals("经理", type(main, "manager"));
        assertEquals("服务人员", type(main, "service"));
        assertEquals("维修员", type(main, "repair"));
    }

    @Test
    public void addedAccountIsListedAndSignsIn() throws Exception {
        Activity main = accountScreen();
        // tvPopAdd1 is the pop-up item whose type the list shows as manager (经理).
        AlertDialog dialog = add(main, "lisi", "888888", R.id.tvPopAdd1);
        assertFalse(dialog.isShowing());
        assertEquals("经理", type(main, "lisi"));
        assertTrue(signsIn("lisi", "888888"));
    }

    @Test
    public void addRefusesEmptyFieldsAndATakenName() throws Exception {
        Activity main = accountScreen();
        // The array is filled before the loop runs, so all three dialogs are submitted first: no
        // role, empty name, then empty password. Each pass then checks that its dialog stayed open
        // and reads the latest toast.
        for (AlertDialog dialog : new AlertDialog[]{add(main, "lisi", "888888", 0),
                add(main, "", "888888", R.id.tvPopAdd2), add(main, "lisi", "", R.id.tvPopAdd2)}) {
            assertEquals("请填写完整的账号信息", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        assertNull(type(main, "lisi"));
        // service is one of the accounts already listed, so this add must be refused and the old
        // password must still be the only one that works.
        add(main, "service", "888888", R.id.tvPopAdd2);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(signsIn("service", "888888"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheAccount() throws Exception {
        Activity main = accountScreen();
        click(row(main, R.id.rvAccount, R.id.tvAccRvName, "manager").findViewById(R.id.tvAccDelete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the account.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(type(main, "manager"));

        click(row(main, R.id.rvAccount, R.id.tvAccRvName, "manager").findViewById(R.id.tvAccDelete));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes it. The row disappears and the old credentials stop working.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(type(main, "manager"));
        assertFalse(signsIn("manager", "123456"));
    }
}
