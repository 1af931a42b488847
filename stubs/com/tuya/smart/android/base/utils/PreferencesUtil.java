/*
 * Stand-in for the Tuya base SDK (not served): its key-value settings, kept in the
 * application's shared preferences.
 */
package com.tuya.smart.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tuya.smart.android.base.TuyaSmartSdk;

public class PreferencesUtil {
    private static SharedPreferences preferences() {
        return TuyaSmartSdk.getApplication().getSharedPreferences("tuya_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
