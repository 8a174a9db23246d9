/*
 * Lists hotel staff accounts from the backend and lets the user delete an account or add one with
 * a chosen role. initDate loads the list, drops entries whose type is 1, and binds a fresh
 * AccountAdapter whose delete button opens a confirm dialog that calls deleteRole. The add button
 * opens a dialog whose type label opens a popup; the popup writes the shared type and roleId
 * fields, which addRole sends when the dialog's OK button passes its checks. A successful delete
 * or add calls initDate again, so the list is rebuilt from the server rather than edited in place.
 */
package com.ixsania.liohotel.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.adapter.AccountAdapter;
import com.ixsania.liohotel.base.BaseFragment;
import com.ixsania.liohotel.bean.AccountBean;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Registered as the click listener for the add button only; the dialogs and popup wire their own
 * anonymous listeners.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView rvAccount;
    private Button btnAdd;
    private AccountAdapter adapter;
    /**
     * Current add dialog, kept as a field so the addRole callbacks can cancel it once the request
     * finishes, whichever way it ends.
     */
    private AlertDialog addDialog;
    /**
     * Role popup; it is non-null only while shown, because its dismiss listener clears it, and
     * showTypePop uses null to decide whether to build a new one.
     */
    private PopupWindow typePop;
    /**
     * Set true when a role is picked in the popup and reset to false when an add request returns.
     */
    private boolean isType = false;
    /**
     * Role values chosen in the popup and read when OK is tapped: manager gives type 2 and staff
     * gives type 3, both with roleId 9. They keep their last values between dialogs, since nothing
     * resets them.
     */
    private int type;
    private int roleId;

    private Map<Integer, Boolean> checkMap = new HashMap<>();
    private List<String> userIdList = new ArrayList<>();
    private String deleteUserId;//要删除的用户id


    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment;
    }

    @Override
    public void onBindView(View view) {
        rvAccount = view.findViewById(R.id.rvAccount);
        btnAdd = view.findViewById(R.id.btnAccAdd);
        btnAdd.setOnClickListener(this);
        rvAccount.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Loads the list as soon as the views are bound; the adapter is only created in the
        // response, so the list stays empty until then.
        initDate();
    }

    private void initDate() {
        // Fetches the role list with the stored user token as the Authorization header; the result
        // replaces the whole adapter, so calling this again after a change redraws from server
        // data.
        OkHttpUtils.get()
                .url("https://backend.hotel.example/hotel_xy/base/hotelRole/list")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("账号", "Exception is " + e.toString());
                        // Error text that mentions status but not html is taken to hold a JSON
                        // error body and parsed as ErrorBean to show its message; anything else,
                        // such as an HTML page, is shown as the raw exception string.
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("账号", "response is " + response);
                        AccountBean bean = new Gson().fromJson(response, AccountBean.class);
                        // A code of 0 means success; any other code shows the server's message and
                        // leaves the current list as it is.
                        if (bean.getCode() == 0) {
                            List<AccountBean.DataBean> dataBeanList = new ArrayList<>();
                            for (int i = 0; i < bean.getData().size(); i++) {
                                // Entries of type 1 are left out, so they get no row and cannot be
                                // deleted from this screen; for example, data of types 1, 2 and 3
                                // gives a two-row list.
                                if (bean.getData().get(i).getType() != 1) {
                                    dataBeanList.add(bean.getData().get(i));
                                }
                            }
                            // A new adapter per load; positions in its click callback index
                            // dataBeanList, the filtered list it was built from, so they match the
                            // rows shown.
                            adapter = new AccountAdapter(R.layout.item_account_rv, dataBeanList);
                            rvAccount.setAdapter(adapter);
                            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Only the delete view in a row reacts, and the user id comes
                                    // from the filtered list at that position.
                                    if (view.getId() == R.id.tvAccDelete) {
                                        showDeleteDialog(dataBeanList.get(position).getUserId());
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
     * Asks for confirmation before deleting; only the positive button calls deleteRole, while the
     * negative button just lets the dialog close.
     */
    private void showDeleteDialog(String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);

        builder.setTitle("账号删除").setMessage("确定要删除该账号么？");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRole(userId);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAccAdd:
                showAddDialog();
                break;
        }
    }

    private void showAddDialog() {//添加角色弹出dialog
        // A new dialog is built each time, so text typed in an earlier attempt is not kept, but
        // type and roleId still hold the previous choice.
        addDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.dialog_account_add_layout, null);
        builder.setView(view);
        final TextView tvAccType = view.findViewById(R.id.tvAddAccType);
        tvAccType.setOnClickListener(new View.OnClickListener() {//选择角色类型
            @Override
            public void onClick(View v) {
                showTypePop(tvAccType);
            }
        });
        EditText etAddAccName = view.findViewById(R.id.etAddAccName);
        EditText etAddAccPsw = view.findViewById(R.id.etAddAccPsw);
        Button btnAddOk = view.findViewById(R.id.btnAddAccOk);
        btnAddOk.setOnClickListener(new View.OnClickListener() {//点击确定添加角色
            @Override
            public void onClick(View v) {
                // All three inputs must be non-blank after trimming; the role check reads the
                // label text that the popup sets together with type and roleId. The & operator
                // evaluates every test but gives the same result as &&.
                if (!TextUtils.isEmpty(etAddAccName.getText().toString().trim()) & !TextUtils.isEmpty(etAddAccPsw.getText().toString().trim()) & !TextUtils.isEmpty(tvAccType.getText().toString().trim())) {
                    addRole(etAddAccName.getText().toString().trim(), etAddAccPsw.getText().toString().trim(), type, roleId);
                } else {
                    ToastUtil.showMessage("请填写完整的账号信息");
                }
            }
        });
        addDialog = builder.create();
        addDialog.show();


        // Window layout is adjusted after show(): width and height wrap the content and the decor
        // view gets 100 px of padding on each side.
        WindowManager.LayoutParams params = addDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        addDialog.getWindow().getDecorView().setPadding(100, 100, 100, 100);
        addDialog.getWindow().setAttributes(params);
    }


    /**
     * Posts the user id as UserId; the reply is read as LoginBean only for its code and message,
     * and success shows a toast and reloads the list so the removed row disappears.
     */
    private void deleteRole(String userId) {
        OkHttpUtils.post()
                .url("https://backend.hotel.example/hotel_xy/base/hotelRole/remove")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))

                .addParams("UserId", userId)

                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            ToastUtil.showMessage("删除成功");
                            initDate();
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Posts the new account's name, password, type and roleId as form params; for example, picking
     * 经理 sends type 2 and roleId 9.
     */
    private void addRole(String account, String pwd, int type, int roleId) {
        OkHttpUtils.post()
                .url("https://backend.hotel.example/hotel_xy/base/hotel/adduser")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("username", account)
                .addParams("password", pwd)
                .addParams("type", String.valueOf(type))
                .addParams("roleId", String.valueOf(roleId))
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the dialog is cancelled too, so the typed name and password
                        // are lost and must be entered again.
                        isType = false;
                        if (addDialog != null && addDialog.isShowing()) {
                            addDialog.cancel();
                        }
                        Log.i("添加", "Exception is " + e.toString());
                        if (e.toString().contains("status") & (!e.toString().contains("html"))) {
                            ErrorBean bean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
                            ToastUtil.showMessage(bean.getInfo().getMessage());
                        } else {
                            ToastUtil.showMessage(e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("添加", "response is " + response);
                        // Success and server-side rejection both close the dialog; only code 0
                        // reloads the list, and other codes show the server message.
                        isType = false;
                        if (addDialog != null && addDialog.isShowing()) {
                            addDialog.cancel();
                        }
                        LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        if (bean.getCode() == 0) {
                            initDate();
                        } else {
                            ToastUtil.showMessage(bean.getMessage());
                        }
                    }
                });
    }

    private void showTypePop(TextView tvAddType) {//显示角色类型选择popwindow
        // The popup is built and shown only when none is showing, so a second tap while it is open
        // does nothing; it is created focusable, so a tap outside dismisses it.
        if (typePop == null) {
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.pop_add_role_layout, null);
            view.findViewById(R.id.tvPopAdd1).setOnClickListener(new View.OnClickListener() {//点击选择经理
                @Override
                public void onClick(View v) {
                    // Picking manager writes the shared fields that the OK button reads later,
                    // updates the label and closes the popup, which fires the dismiss listener.
                    isType = true;
                    type = 2;
                    roleId = 9;
                    tvAddType.setText("经理");
                    typePop.dismiss();
                }
            });
            view.findViewById(R.id.tvPopAdd2).setOnClickListener(new View.OnClickListener() {//点击选择服务人员
                @Override
                public void onClick(View v) {
                    isType = true;
                    type = 3;
                    roleId = 9;
                    tvAddType.setText("服务人员");
                    typePop.dismiss();
                }
            });
            // The width matches the measured width of the type label so the popup lines up with
            // it, and it drops 20 px below the label.
            typePop = new PopupWindow(view, tvAddType.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            typePop.showAsDropDown(tvAddType, 0, 20, Gravity.CENTER);
            typePop.setOnDismissListener(new PopupWindow.OnDismissListener() {//点击空白处回收pop
                @Override
                public void onDismiss() {
                    // Clearing the reference lets the next tap on the label build a fresh popup
                    // bound to the current dialog's label.
                    if (typePop != null) {
                        typePop = null;
                    }
                }
            });
        }
    }
}
