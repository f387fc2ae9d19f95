/*
 * Static wrapper over the package-named private SharedPreferences for storing integers such as the
 * saved download position.
 */
package com.ct.dxggj.qcplay.qh360;

import android.content.Context;
import android.content.SharedPreferences;

public class Tools {
    /**
     * Null until init runs, so both accessors throw NullPointerException if called first.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setIntegerForKey(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
