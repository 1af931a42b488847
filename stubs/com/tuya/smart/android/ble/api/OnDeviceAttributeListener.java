/* Stand-in for the Tuya BLE API's device attribute listener (not served). */
package com.tuya.smart.android.ble.api;

import java.util.Map;

public interface OnDeviceAttributeListener {
    void onReceive(Map<String, Object> attributes);

    void onError(int code, String msg);
}
