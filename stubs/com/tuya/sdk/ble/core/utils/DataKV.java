/* Stand-in for the Tuya BLE SDK's key-value store (not served): kept in the SDK application's shared preferences. */
package com.tuya.sdk.ble.core.utils;

import android.content.SharedPreferences;

import com.tuya.smart.sdk.TuyaBaseSdk;

public class DataKV {
    public static final DataKV INSTANCE = new DataKV();

    private SharedPreferences prefs() {
        return TuyaBaseSdk.getApplication().getSharedPreferences("tyble_kv", 0);
    }

    public void saveUpdateTime(String key, long time) {
        prefs().edit().putLong(key, time).apply();
    }

    public void saveV(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
