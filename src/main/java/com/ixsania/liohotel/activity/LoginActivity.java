/*
 * Signs the user in, or skips the form entirely when an earlier sign-in set the auto_login
 * preference. Submitting posts the trimmed name and password. On code 0, the response data is
 * saved as a Bearer token, auto_login is set, MainActivity starts and this screen finishes. Any
 * other code shows the server's message and keeps the form.
 */
package com.ixsania.liohotel.activity;

import android.content.Intent;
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

public class LoginActivity extends AppCompatActivity {
    private EditText etLoginName, etLoginPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is checked before setContentView, so on auto-login no layout or fields are created;
        // the early return keeps the listener setup from running on views that don't exist.
        if (PreferenceUtils.getBoolean("auto_login")) {
            toMain();
            return;
        }
        setContentView(R.layout.activity_login);
        etLoginName = findViewById(R.id.etLoginName);
        etLoginPsw = findViewById(R.id.etLoginPsw);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etLoginName.getText().toString().trim();
                String psw = etLoginPsw.getText().toString().trim();
                // Both checks run because of the single |. Either empty field blocks the request
                // and only shows a prompt.
                if (TextUtils.isEmpty(name) | TextUtils.isEmpty(psw)) {
                    ToastUtil.showMessage("请输入账号和密码");
                } else {
                    login(name, psw);
                }
            }
        });
    }

    private void login(String name, String psw) {
        OkHttpUtils.post().url("https://api.example/hotel_xy/admin/login")
                .addParams("username", name)
                .addParams("password", psw)
                .build().execute(new MyStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.i("登录", "response is " + response);
                LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                if (loginBean.getCode() == 0) {
                    // The token is stored as a complete header value. The password screen and the
                    // test helper send it unchanged as Authorization.
                    PreferenceUtils.putString("user_token", "Bearer " + loginBean.getData());
                    // Once set, this flag sends every later launch of this screen straight to
                    // toMain.
                    PreferenceUtils.putBoolean("auto_login", true);
                    toMain();
                } else {
                    ToastUtil.showMessage(loginBean.getMessage());
                }
            }
        });
    }

    private void toMain() {
        // finish drops the login screen from the back stack, so pressing back on the main screen
        // does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
