/* Stand-in for the Tuya BLE SDK's activation statistics (not served): each step of an activation, to the log. */
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

public class BleConfigStatHelper {
    public static final BleConfigStatHelper INSTANCE = new BleConfigStatHelper();
    private static final String TAG = "tyble_stat";

    public void configStatStart(String uuid, int deviceType) {
        L.i(TAG, "config start " + uuid + " type " + deviceType);
    }

    public void configStatSuccess(int deviceType, String uuid, String productId) {
        L.i(TAG, "config success " + uuid + " type " + deviceType + " pid " + productId);
    }

    public void configStatFail(int deviceType, String uuid, String productId, int code, String msg) {
        L.i(TAG, "config fail " + uuid + " type " + deviceType + " pid " + productId + " " + code + " " + msg);
    }
}
