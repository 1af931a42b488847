/* Stand-in for the Tuya BLE SDK's OTA2AccessBean (not served): a device's answer to an upgrade step, its type and status. */
package com.tuya.sdk.ble.core.bean;

public class OTA2AccessBean {
    private final int type;
    private final int status;

    public OTA2AccessBean(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
