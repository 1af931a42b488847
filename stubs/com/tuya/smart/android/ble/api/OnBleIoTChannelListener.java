/* Stand-in for the Tuya BLE API's IoT channel listener (not served): hears the IoT data a device sends. */
package com.tuya.smart.android.ble.api;

public interface OnBleIoTChannelListener {
    void onReceive(String devId, DevIotDataBean data);
}
