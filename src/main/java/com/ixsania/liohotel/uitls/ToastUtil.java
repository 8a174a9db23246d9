/*
 * Shows a short toast through the application context, so callers need no activity reference.
 */
package com.ixsania.liohotel.uitls;

import android.widget.Toast;

import com.ixsania.liohotel.base.BaseApplication;

public class ToastUtil {

    public static void showMessage(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
