/* Stand-in for the Tuya BLE library's BleConnectResponse (not served): the result of one GATT operation, code 0 on success. */
package com.tuya.sdk.blelib.connect.response;

import com.tuya.sdk.blelib.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
