/* Stand-in for the Tuya BLE library's connection listener (not served): status 16 connected, 32 disconnected. */
package com.tuya.sdk.blelib.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
