/* Stand-in for the Tuya BLE API's data channel listener (not served). */
package com.tuya.smart.android.ble.api;

public interface DataChannelListener {
    void onSuccess(String result);

    void onFail(int code, String msg);
}
