package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.common.utils.L;

/** A device's own answer to an unbind or reset: once it has let go, it is off line for the app. */
public class UnbindResultNotifier {
    public static final String TAG = "tyble_UnbindResultNotifier";

    public static void notifyResult(String devId, boolean isSuccess, String errorMessage) {
        if (isSuccess) {
            DeviceEventPublisher.postOnlineStatus(devId, false);
        } else {
            L.e(TAG, "device " + devId + " did not unbind: " + errorMessage);
        }
    }
}
