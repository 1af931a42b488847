/* Stand-in for the Tuya BLE API's transparent-data listener (not served): bytes the device sent. */
package com.tuya.smart.android.ble.api;

public interface OnBleDataTransferListener {
    void onReceive(byte[] data);
}
