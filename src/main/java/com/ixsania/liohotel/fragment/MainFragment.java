/*
 * Shows one of six child panels at a time inside a single container, switching between them when a
 * tab is tapped, and opens a drop-down menu for changing the password or logging out. Three paths
 * select a tab: a tab tap, an OpenEvent posted on EventBus, and state restore, and all of them
 * apply the same steps. Those steps set tabCheck and the selected state on the chosen tab and its
 * two labels, swap the visible child with showHideFragment, and store the position in index. The
 * fields mFragment, selectedFragment and index are shared by every path, and mFragment is filled
 * in onActivityCreated, which must run before any tab switch. Logout posts the stored token and,
 * when the reply code is 0, opens the login screen and finishes the host activity.
 */
package com.ixsania.liohotel.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.activity.EditPswActivity;
import com.ixsania.liohotel.activity.LoginActivity;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.event.OpenEvent;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.ixsania.liohotel.view.TabGuideLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The array positions of the child fragments follow the tab order Open, Exit, Exten, Room, Bill,
 * Account, and onClick, openEvent, onActivityCreated and the restore array all rely on that same
 * order.
 */
public class MainFragment extends SupportFragment implements View.OnClickListener {

    /**
     * The tabCheck flag on each TabGuideLayout is set to true only on the chosen tab and to false
     * on the other five whenever a tab is selected.
     */
    private TabGuideLayout tabOpen, tabExit, tabExten, tabRoom, tabBill, tabAccount;
    /**
     * Each tab has a title label and a note label, and both are selected together with their tab
     * so that selector-based styling follows the chosen tab.
     */
    private TextView tvOpen, tvOpenNote, tvExit, tvExitNote, tvExten, tvExtenNote,
            tvRoom, tvRoomNote, tvBill, tvBillNote, tvAcc, tvAccNote;
    private Button btnUserMg;

    /**
     * A null value means no menu is open, because showManagePop builds a menu only while this is
     * null and the dismiss listener sets it back to null.
     */
    private PopupWindow popupWindow;
    /**
     * The array has a fixed size of six, indexed 0 to 5 in tab order, and its entries stay null
     * until onActivityCreated fills them.
     */
    private SupportFragment[] mFragment = new SupportFragment[6];
    /**
     * Holds the child currently shown, which is passed as the fragment to hide on the next switch,
     * so it must be updated after each showHideFragment call.
     */
    private SupportFragment selectedFragment;

    /**
     * Holds the position of the current tab, from 0 to 5, which is saved under "fKey" and used on
     * restore to index both mFragment and the tab-view array.
     */
    int index = 0;

    /**
     * Attaches an empty Bundle, and this class reads no arguments from it.
     */
    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        initView(view);
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check avoids the exception EventBus throws when the same subscriber
            // is registered twice.
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with registering in onCreateView, so openEvent is not delivered
        // to views from a destroyed view hierarchy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes views. Only an event whose isOpen() is true has
     * any effect: it selects position 0 with the same steps as tapping the Open tab, and a false
     * event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openEvent(OpenEvent event) {
        if (event.isOpen()) {
            tabOpen.tabCheck = true;
            tabExit.tabCheck = false;
            tabExten.tabCheck = false;
            tabRoom.tabCheck = false;
            tabBill.tabCheck = false;
            tabAccount.tabCheck = false;

            tabOpen.setSelected(true);
            tabExit.setSelected(false);
            tabExten.setSelected(false);
            tabRoom.setSelected(false);
            tabBill.setSelected(false);
            tabAccount.setSelected(false);

            tvOpen.setSelected(true);
            tvOpenNote.setSelected(true);
            tvExit.setSelected(false);
            tvExitNote.setSelected(false);
            tvExten.setSelected(false);
            tvExtenNote.setSelected(false);
            tvRoom.setSelected(false);
            tvRoomNote.setSelected(false);
            tvBill.setSelected(false);
            tvBillNote.setSelected(false);
            tvAcc.setSelected(false);
            tvAccNote.setSelected(false);

            // The previously shown child is hidden, and selectedFragment is updated only
            // afterwards so the old value is the one hidden.
            showHideFragment(mFragment[0], selectedFragment);
            selectedFragment = mFragment[0];

            index = 0;
        }
    }

    /**
     * Binds every tab and label, sends all tab clicks and the user-menu button to the shared
     * onClick, and then sets the initial look with the Open tab chosen. This matches index 0 and
     * selectedFragment = mFragment[0], which onActivityCreated sets on a fresh start.
     */
    private void initView(View view) {
        tabOpen = view.findViewById(R.id.tlOpen);
        tabExit = view.findViewById(R.id.tlExit);
        tabExten = view.findViewById(R.id.tlExten);
        tabRoom = view.findViewById(R.id.tlRoom);
        tabBill = view.findViewById(R.id.tlBill);
        tabAccount = view.findViewById(R.id.tlAccount);

        tvOpen = view.findViewById(R.id.tvOpen);
        tvOpenNote = view.findViewById(R.id.tvOpenNote);
        tvExit = view.findViewById(R.id.tvExit);
        tvExitNote = view.findViewById(R.id.tvExitNote);
        tvExten = view.findViewById(R.id.tvExten);
        tvExtenNote = view.findViewById(R.id.tvExtenNote);
        tvRoom = view.findViewById(R.id.tvRoom);
        tvRoomNote = view.findViewById(R.id.tvRoomNote);
        tvBill = view.findViewById(R.id.tvBill);
        tvBillNote = view.findViewById(R.id.tvBillNote);
        tvAcc = view.findViewById(R.id.tvAccount);
        tvAccNote = view.findViewById(R.id.tvAccountNote);

        tabOpen.setOnClickListener(this);
        tabExit.setOnClickListener(this);
        tabExten.setOnClickListener(this);
        tabRoom.setOnClickListener(this);
        tabBill.setOnClickListener(this);
        tabAccount.setOnClickListener(this);
        btnUserMg = view.findViewById(R.id.btnUserMg);
        btnUserMg.setOnClickListener(this);

        //标签初始化
        tvOpen.setSelected(true);
        tvOpenNote.setSelected(true);
        tvExit.setSelected(false);
        tvExitNote.setSelected(false);
        tvExten.setSelected(false);
        tvExtenNote.setSelected(false);
        tvRoom.setSelected(false);
        tvRoomNote.setSelected(false);
        tvBill.setSelected(false);
        tvBillNote.setSelected(false);
        tvAcc.setSelected(false);
        tvAccNote.setSelected(false);

        tabOpen.setSelected(true);
        tabExit.setSelected(false);
        tabExten.setSelected(false);
        tabRoom.setSelected(false);
        tabBill.setSelected(false);
        tabAccount.setSelected(false);
        // Only the Open flag is set here, and the other five tabCheck fields are not touched
        // during init.
        tabOpen.tabCheck = true;

        Drawable dr = ContextCompat.getDrawable(_mActivity, R.mipmap.jiantou);
        // Sets bounds because setCompoundDrawables draws a drawable at the size of its bounds,
        // here 40 by 40 pixels, and the third argument places it on the button's right side.
        dr.setBounds(0, 0, 40, 40);
        btnUserMg.setCompoundDrawables(null, null, dr, null);
    }

    /**
     * Fills mFragment in one of three ways. With saved state, it matches existing child fragments
     * by class and then reselects the saved tab. Example: fKey 3 sets selectedFragment to the
     * RoomFragment, then onClick(tabRoom) takes the tlRoom branch and applies styling and
     * visibility for index 3. Without saved state, it either creates and loads all six children or
     * picks up the ones already added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Child fragments of other types are skipped, and a type that is not found leaves its
            // slot null.
            for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getChildFragmentManager().getFragments().get(i);
                if (fragment instanceof OpenFragment) {
                    mFragment[0] = (OpenFragment) fragment;
                } else if (fragment instanceof ExitFragment) {
                    mFragment[1] = (ExitFragment) fragment;
                } else if (fragment instanceof ExtenFragment) {
                    mFragment[2] = (ExtenFragment) fragment;
                } else if (fragment instanceof RoomFragment) {
                    mFragment[3] = (RoomFragment) fragment;
                } else if (fragment instanceof BillFragment) {
                    mFragment[4] = (BillFragment) fragment;
                } else if (fragment instanceof AccountFragment) {
                    mFragment[5] = (AccountFragment) fragment;
                }
            }
            // getInt returns 0 when "fKey" is absent, which falls back to the Open tab.
            index = savedInstanceState.getInt("fKey");
            selectedFragment = mFragment[index];
            // The array literal lists the tab views in the same order as mFragment, so index picks
            // the tab whose click branch reapplies that selection.
            onClick(new View[]{tabOpen, tabExit, tabExten, tabRoom, tabBill, tabAccount}[index]);
        } else {
            // findFragment looks up an already-added child by class, and the presence of an
            // OpenFragment is taken to mean that all six were loaded before.
            SupportFragment fragment = findFragment(OpenFragment.class);
            if (fragment == null) {
                mFragment[0] = OpenFragment.newInstance();
                mFragment[1] = ExitFragment.newInstance();
                mFragment[2] = ExtenFragment.newInstance();
                mFragment[3] = RoomFragment.newInstance();
                mFragment[4] = BillFragment.newInstance();
                mFragment[5] = AccountFragment.newInstance();
                // Adds all six children to container_fragment, and the argument 0 makes
                // mFragment[0] the one shown, matching the Open styling applied in initView.
                loadMultipleRootFragment(R.id.container_fragment, 0,
                        mFragment[0], mFragment[1], mFragment[2], mFragment[3], mFragment[4], mFragment[5]);
            } else {
                mFragment[0] = fragment;
                mFragment[1] = findFragment(ExitFragment.class);
                mFragment[2] = findFragment(ExtenFragment.class);
                mFragment[3] = findFragment(RoomFragment.class);
                mFragment[4] = findFragment(BillFragment.class);
                mFragment[5] = findFragment(AccountFragment.class);
            }
            // Both fresh-start branches begin on position 0, which leaves index at its initial 0.
            selectedFragment = mFragment[0];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab position, and the key must match the "fKey" read in
        // onActivityCreated.
        outState.putInt("fKey", index);
    }

    /**
     * Each tab branch follows one pattern: only the chosen tab's flag is true, only its tab view
     * and two labels are selected, its child is shown, and index is set. Mapping: tlOpen 0, tlExit
     * 1, tlExten 2, tlRoom 3, tlBill 4, tlAccount 5. Adding a tab means changing every branch,
     * openEvent, initView, the array size and onActivityCreated together.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tlOpen:
                tabOpen.tabCheck = true;
                tabExit.tabCheck = false;
                tabExten.tabCheck = false;
                tabRoom.tabCheck = false;
                tabBill.tabCheck = false;
                tabAccount.tabCheck = false;

                tvOpen.setSelected(true);
                tvOpenNote.setSelected(true);
                tvExit.setSelected(false);
                tvExitNote.setSelected(false);
                tvExten.setSelected(false);
                tvExtenNote.setSelected(false);
                tvRoom.setSelected(false);
                tvRoomNote.setSelected(false);
                tvBill.setSelected(false);
                tvBillNote.setSelected(false);
                tvAcc.setSelected(false);
                tvAccNote.setSelected(false);

                tabOpen.setSelected(true);
                tabExit.setSelected(false);
                tabExten.setSelected(false);
                tabRoom.setSelected(false);
                tabBill.setSelected(false);
                tabAccount.setSelected(false);

                // Passes the old selectedFragment as the one to hide, so the assignment must come
                // after this call.
                showHideFragment(mFragment[0], selectedFragment);
                selectedFragment = mFragment[0];

                index = 0;
                break;
            case R.id.tlExit:
                tabOpen.tabCheck = false;
                tabExit.tabCheck = true;
                tabExten.tabCheck = false;
                tabRoom.tabCheck = false;
                tabBill.tabCheck = false;
                tabAccount.tabCheck = false;

                tvOpen.setSelected(false);
                tvOpenNote.setSelected(false);
                tvExit.setSelected(true);
                tvExitNote.setSelected(true);
                tvExten.setSelected(false);
                tvExtenNote.setSelected(false);
                tvRoom.setSelected(false);
                tvRoomNote.setSelected(false);
                tvBill.setSelected(false);
                tvBillNote.setSelected(false);
                tvAcc.setSelected(false);
                tvAccNote.setSelected(false);

                tabOpen.setSelected(false);
                tabExit.setSelected(true);
                tabExten.setSelected(false);
                tabRoom.setSelected(false);
                tabBill.setSelected(false);
                tabAccount.setSelected(false);

                // Same pattern for position 1, where the Exit child replaces whatever was shown.
                showHideFragment(mFragment[1], selectedFragment);
                selectedFragment = mFragment[1];

                index = 1;
                break;
            case R.id.tlExten:
                tabOpen.tabCheck = false;
                tabExit.tabCheck = false;
                tabExten.tabCheck = true;
                tabRoom.tabCheck = false;
                tabBill.tabCheck = false;
                tabAccount.tabCheck = false;

                tvOpen.setSelected(false);
                tvOpenNote.setSelected(false);
                tvExit.setSelected(false);
                tvExitNote.setSelected(false);
                tvExten.setSelected(true);
                tvExtenNote.setSelected(true);
                tvRoom.setSelected(false);
                tvRoomNote.setSelected(false);
                tvBill.setSelected(false);
                tvBillNote.setSelected(false);
                tvAcc.setSelected(false);
                tvAccNote.setSelected(false);

                tabOpen.setSelected(false);
                tabExit.setSelected(false);
                tabExten.setSelected(true);
                tabRoom.setSelected(false);
                tabBill.setSelected(false);
                tabAccount.setSelected(false);

                // Same pattern for position 2.
                showHideFragment(mFragment[2], selectedFragment);
                selectedFragment = mFragment[2];

                index = 2;
                break;
            case R.id.tlRoom:
                tabOpen.tabCheck = false;
                tabExit.tabCheck = false;
                tabExten.tabCheck = false;
                tabRoom.tabCheck = true;
                tabBill.tabCheck = false;
                tabAccount.tabCheck = false;

                tvOpen.setSelected(false);
                tvOpenNote.setSelected(false);
                tvExit.setSelected(false);
                tvExitNote.setSelected(false);
                tvExten.setSelected(false);
                tvExtenNote.setSelected(false);
                tvRoom.setSelected(true);
                tvRoomNote.setSelected(true);
                tvBill.setSelected(false);
                tvBillNote.setSelected(false);
                tvAcc.setSelected(false);
                tvAccNote.setSelected(false);

                tabOpen.setSelected(false);
                tabExit.setSelected(false);
                tabExten.setSelected(false);
                tabRoom.setSelected(true);
                tabBill.setSelected(false);
                tabAccount.setSelected(false);

                // Same pattern for position 3.
                showHideFragment(mFragment[3], selectedFragment);
                selectedFragment = mFragment[3];

                index = 3;
                break;
            case R.id.tlBill:
                tabOpen.tabCheck = false;
                tabExit.tabCheck = false;
                tabExten.tabCheck = false;
                tabRoom.tabCheck = false;
                tabBill.tabCheck = true;
                tabAccount.tabCheck = false;

                tvOpen.setSelected(false);
                tvOpenNote.setSelected(false);
                tvExit.setSelected(false);
                tvExitNote.setSelected(false);
                tvExten.setSelected(false);
                tvExtenNote.setSelected(false);
                tvRoom.setSelected(false);
                tvRoomNote.setSelected(false);
                tvBill.setSelected(true);
                tvBillNote.setSelected(true);
                tvAcc.setSelected(false);
                tvAccNote.setSelected(false);

                tabOpen.setSelected(false);
                tabExit.setSelected(false);
                tabExten.setSelected(false);
                tabRoom.setSelected(false);
                tabBill.setSelected(true);
                tabAccount.setSelected(false);

                // Same pattern for position 4.
                showHideFragment(mFragment[4], selectedFragment);
                selectedFragment = mFragment[4];
                index = 4;
                break;
            case R.id.tlAccount:
                tabOpen.tabCheck = false;
                tabExit.tabCheck = false;
                tabExten.tabCheck = false;
                tabRoom.tabCheck = false;
                tabBill.tabCheck = false;
                tabAccount.tabCheck = true;

                tvOpen.setSelected(false);
                tvOpenNote.setSelected(false);
                tvExit.setSelected(false);
                tvExitNote.setSelected(false);
                tvExten.setSelected(false);
                tvExtenNote.setSelected(false);
                tvRoom.setSelected(false);
                tvRoomNote.setSelected(false);
                tvBill.setSelected(false);
                tvBillNote.setSelected(false);
                tvAcc.setSelected(true);
                tvAccNote.setSelected(true);

                tabOpen.setSelected(false);
                tabExit.setSelected(false);
                tabExten.setSelected(false);
                tabRoom.setSelected(false);
                tabBill.setSelected(false);
                tabAccount.setSelected(true);

                // Same pattern for position 5, the last array slot.
                showHideFragment(mFragment[5], selectedFragment);
                selectedFragment = mFragment[5];

                index = 5;
                break;
            // The user-menu button only opens the menu and leaves tab state, index and the shown
            // child unchanged.
            case R.id.btnUserMg:
                //弹出修改密码和退出PopupWindow
                showManagePop();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the menu only while no menu exists, so a tap while one is open does nothing
     * here. The menu is as wide as the button's measured width, is focusable, and drops 10 pixels
     * below the button. The dismiss listener clears the field so the next tap builds a fresh menu.
     */
    private void showManagePop() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.pop_user_manage_layout, null);
            view.findViewById(R.id.tvEditPsw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the password screen first and then dismisses the menu, and the dismiss
                    // listener then resets popupWindow to null.
                    startActivity(new Intent(_mActivity, EditPswActivity.class));
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.tvLogOut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before the request starts, so the menu is closed while the network
                    // call runs.
                    popupWindow.dismiss();
                    logout();
                }
            });

            // The fourth argument, true, makes the window focusable so it receives input while
            // shown.
            popupWindow = new PopupWindow(view, btnUserMg.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.showAsDropDown(btnUserMg, 0, 10, Gravity.CENTER);
            // The listener is attached after showAsDropDown but still applies to the later dismiss
            // that clears the field.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (popupWindow != null) {
                        popupWindow = null;
                    }
                }
            });
        }
    }

    /**
     * Sends the stored "user_token" value minus its first seven characters as the form parameter
     * "token". The reply handling then either reports an error or turns off automatic login and,
     * on code 0, returns to the login screen.
     */
    private void logout() {
        OkHttpUtils.post().url("https://api.example/hotel_xy/admin/logout/token").addParams("token", PreferenceUtils.getString("user_token").substring(7)).build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i("退出", e.toString());
                        // Treats the exception as a server error body only when its text mentions
                        // "status" and not "html". In that case its message is parsed into an
                        // ErrorBean and the nested info message is shown, and any other failure
                        // shows the raw exception text.
                        if ((e.toString().contains("status") & !e.toString().contains("html"))) {
                            ErrorBean errorBean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(errorBean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.i("退出", response);
                        // Automatic login is turned off before the reply code is checked, so it
                        // stays off even when the reply carries a nonzero code.
                        PreferenceUtils.putBoolean("auto_login", false);
                        LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                        // A code of 0 counts as a successful logout, and any other code shows the
                        // server's message and keeps the user on this screen.
                        if (loginBean.getCode() == 0) {
                            startActivity(new Intent(_mActivity, LoginActivity.class));
                            // Finishing the host activity removes this screen, so pressing back
                            // from the login screen does not return here.
                            _mActivity.finish();
                        } else {
                            ToastUtil.showMessage(loginBean.getMessage());
                        }
                    }
                });
    }
}
