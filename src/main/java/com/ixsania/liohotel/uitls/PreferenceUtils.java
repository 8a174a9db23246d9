/*
 * Static wrapper over one private SharedPreferences file for the whole app, fetched through the
 * application context on every call.
 */
package com.ixsania.liohotel.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsania.liohotel.base.BaseApplication;

public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return BaseApplication.getContext().getSharedPreferences("liohotel", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as empty text, not null.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but the next get already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
