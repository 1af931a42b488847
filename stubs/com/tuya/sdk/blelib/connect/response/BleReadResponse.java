/* Stand-in for the Tuya BLE library's BleReadResponse (not served): the result of one GATT operation, code 0 on success. */
package com.tuya.sdk.blelib.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
