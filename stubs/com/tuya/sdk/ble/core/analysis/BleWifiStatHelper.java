/* Stand-in for the Tuya BLE SDK's Wi-Fi provisioning statistics (not served): each step, to the log. */
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

/**
 * Each method only writes a log line and ignores any token; the SDK's helper records these steps
 * as provisioning statistics, which this stub never does.
 */
public class BleWifiStatHelper {
    public static final BleWifiStatHelper INSTANCE = new BleWifiStatHelper();
    private static final String TAG = "tyble_stat";

    public void startBleWifiConfigRecord(String token, boolean v2) {
        L.i(TAG, "wifi config start v2=" + v2);
    }

    public void traceBleWifiConfigRecord(String step) {
        L.i(TAG, "wifi config step " + step);
    }

    public void endBleWifiConfigRecord(boolean success, String errorCode) {
        L.i(TAG, "wifi config end " + success + " " + errorCode);
    }

    public void endBleWifiConfigRecord(boolean success, String errorCode, String devId) {
        L.i(TAG, "wifi config end " + success + " " + errorCode + " " + devId);
    }

    public void onConfigStatEventStart(String token, boolean v2) {
        L.i(TAG, "wifi config event start v2=" + v2);
    }

    public void onConfigStatEventSuccess(String token, int costSeconds, boolean v2, String productId, String uuid) {
        L.i(TAG, "wifi config event success " + costSeconds + "s " + productId + " " + uuid);
    }

    public void onConfigStatEventFailure(String token, String errorCode, boolean v2, String productId, String uuid) {
        L.i(TAG, "wifi config event failure " + errorCode + " " + productId + " " + uuid);
    }
}
