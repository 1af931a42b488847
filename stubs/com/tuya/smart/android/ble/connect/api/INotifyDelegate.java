/* Stand-in for the Tuya BLE API's notification sink (not served): each notified value with its service and characteristic. */
package com.tuya.smart.android.ble.connect.api;

import java.util.UUID;

public interface INotifyDelegate {
    void onFrameReceived(UUID service, UUID character, byte[] value);
}
