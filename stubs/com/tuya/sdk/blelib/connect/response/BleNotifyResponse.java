/* Stand-in for the Tuya BLE library's BleNotifyResponse (not served): each notified value, and whether notifications were turned on (code 0). */
package com.tuya.sdk.blelib.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(String mac, UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
