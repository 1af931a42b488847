/* Stand-in for the Tuya BLE API's IoT-data send listener (not served). */
package com.tuya.smart.android.ble.api;

public interface OnBleSendChannelListener {
    void onSuccess();

    void onError(int code, String msg);

    /** The controllers' name for an error. */
    default void onFailure(int code, String msg) {
        onError(code, msg);
    }
}
