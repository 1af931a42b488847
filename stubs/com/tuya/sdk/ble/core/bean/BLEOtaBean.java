/* Stand-in for the Tuya BLE SDK's upgrade outcome (not served): status 0 for success. */
package com.tuya.sdk.ble.core.bean;

public class BLEOtaBean {
    private final int status;

    public BLEOtaBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
