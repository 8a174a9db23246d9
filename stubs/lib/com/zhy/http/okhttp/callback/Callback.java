/*
 * Stand-in for com.zhy:okhttputils' Callback, which no registry serves: the members LioHotel's callbacks use.
 * A response whose status validateReponse refuses reaches onError; otherwise parseNetworkResponse's result
 * reaches onResponse. Both run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
