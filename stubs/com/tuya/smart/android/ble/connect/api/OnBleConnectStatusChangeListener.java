/* Stand-in for the Tuya BLE API's link status listener (not served): CONNECTED or DISCONNECT, by address. */
package com.tuya.smart.android.ble.connect.api;

public interface OnBleConnectStatusChangeListener {
    void onStatusChanged(String mac, String status);
}
