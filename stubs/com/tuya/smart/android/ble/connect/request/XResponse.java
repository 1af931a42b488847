/* Stand-in for the Tuya BLE API's request outcome (not served): written to the device, or failed. */
package com.tuya.smart.android.ble.connect.request;

public interface XResponse {
    void onCommandSuccess();

    void onError(Exception e);
}
