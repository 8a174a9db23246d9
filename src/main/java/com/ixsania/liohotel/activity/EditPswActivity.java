/*
 * Lets a signed-in user change their password. A button tap reads both fields, and only when both
 * are filled does it post them to the password update endpoint, with the stored token as the
 * Authorization header. A decoded code of 0 shows a success toast and closes the screen. Any other
 * code shows the server's message and leaves the screen open for another try.
 */
package com.ixsania.liohotel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixsania.liohotel.R;
import com.ixsania.liohotel.bean.LoginBean;
import com.ixsania.liohotel.neturl.MyStringCallback;
import com.ixsania.liohotel.uitls.PreferenceUtils;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

public class EditPswActivity extends AppCompatActivity {
    private EditText etOldPsw, etNewPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_psw);
        etOldPsw = findViewById(R.id.etOldPsw);
        etNewPsw = findViewById(R.id.etNewPsw);
        findViewById(R.id.btnEditPsw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPsw = etOldPsw.getText().toString().trim();
                String newPsw = etNewPsw.getText().toString().trim();
                // The single | evaluates both checks. If either trimmed field is empty, only the
                // prompt toast appears and no request is sent.
                if (TextUtils.isEmpty(oldPsw) | TextUtils.isEmpty(newPsw)) {
                    ToastUtil.showMessage("请输入原密码和新密码");
                } else {
                    editPsw(oldPsw, newPsw);
                }
            }
        });
    }

    private void editPsw(String oldPsw, String newPsw) {
        // The header is the user_token value that login saved (the server token with a Bearer
        // prefix), so this call needs a prior sign-in.
        OkHttpUtils.post().url("https://api.example/hotel_xy/admin/password/update")
                .addHeader("Authorization", PreferenceUtils.getString("user_token"))
                .addParams("oldPassword", oldPsw)
                .addParams("newPassword", newPsw)
                .build().execute(new MyStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.i("修改密码", "response is " + response);
                // This reuses the login response bean, since only the code and message are read
                // here.
                LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                if (loginBean.getCode() == 0) {
                    ToastUtil.showMessage("密码修改成功");
                    finish();
                } else {
                    ToastUtil.showMessage(loginBean.getMessage());
                }
            }
        });
    }
}
