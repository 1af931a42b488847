/* Stand-in for the Tuya BLE API's RSSI listener (not served). */
package com.tuya.smart.android.ble.api;

public interface BleRssiListener {
    void onResult(boolean success, Integer rssi);
}
