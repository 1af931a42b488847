/* Stand-in for the Tuya BLE SDK's connection statistics (not served): each step of a connection, to the log. */
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

public class BleConnectStatHelper {
    public static final BleConnectStatHelper INSTANCE = new BleConnectStatHelper();
    private static final String TAG = "tyble_stat";

    public void connectStatStart(String uuid, boolean secure, boolean directly) {
        L.i(TAG, "connect start " + uuid + " secure " + secure + " directly " + directly);
    }

    public void connectStatSuccess(String uuid, String productId) {
        L.i(TAG, "connect success " + uuid + " pid " + productId);
    }

    public void connectStatFail(String uuid, String productId, int code, String msg) {
        L.i(TAG, "connect fail " + uuid + " pid " + productId + " " + code + " " + msg);
    }
}
