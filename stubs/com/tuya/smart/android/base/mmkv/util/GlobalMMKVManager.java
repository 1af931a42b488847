/*
 * Stand-in for the Tuya base SDK (not served): its app-wide key-value store (MMKV in the
 * SDK, whose native library is not here), kept in the application's shared preferences.
 */
package com.tuya.smart.android.base.mmkv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tuya.smart.android.base.TuyaSmartSdk;

public class GlobalMMKVManager {
    private static final GlobalMMKVManager INSTANCE = new GlobalMMKVManager();

    public static GlobalMMKVManager getMMKVManager() {
        return INSTANCE;
    }

    private SharedPreferences store() {
        return TuyaSmartSdk.getApplication().getSharedPreferences("tuya_global_mmkv", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }
}
