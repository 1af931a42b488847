/* Stand-in for the Tuya BLE API's log sink (not served): one log line for a named log file. */
package com.tuya.smart.android.ble.api;

public interface BleLogCallback {
    void onLogPrint(String fileName, String log);
}
