/*
 * Base for request callbacks: non-2xx replies become an IOException that carries the body, and
 * each failure is shown as a toast, either the body's info.message or the exception text.
 * Subclasses supply only onResponse.
 */
package com.ixsania.liohotel.neturl;

import com.google.gson.Gson;
import com.ixsania.liohotel.bean.ErrorBean;
import com.ixsania.liohotel.uitls.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：HTTP 错误状态（401、400……）以响应体作为异常信息交给 onError
 */
public abstract class MyStringCallback extends StringCallback {

    @Override
    public boolean validateReponse(Response response, int id) {
        // Accepts every response, so parseNetworkResponse also sees error bodies and does the
        // status check itself.
        return true;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // The body is read before the status check because it can be read only once, and the error
        // path needs its text.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException(body);
        }
        return body;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // toString adds the exception class to the message, so a body such as
        // {"status":400,"info":{"message":"x"}} passes the test and shows x. An HTML error page or
        // a transport failure is shown as the raw exception text.
        if (e.toString().contains("status") & !e.toString().contains("html")) {
            ErrorBean errorBean = new Gson().fromJson(e.getMessage(), ErrorBean.class);
            ToastUtil.showMessage(errorBean.getInfo().getMessage());
        } else {
            ToastUtil.showMessage(e.toString());
        }
    }
}
