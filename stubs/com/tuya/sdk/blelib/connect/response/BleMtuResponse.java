/* Stand-in for the Tuya BLE library's BleMtuResponse (not served): the result of one GATT operation, code 0 on success. */
package com.tuya.sdk.blelib.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}
