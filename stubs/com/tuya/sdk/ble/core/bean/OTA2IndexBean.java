/* Stand-in for the Tuya BLE SDK's OTA2IndexBean (not served): a device's answer to an upgrade step, its type and status. */
package com.tuya.sdk.ble.core.bean;

public class OTA2IndexBean {
    private final int type;
    private final int status;

    private final int index;

    public OTA2IndexBean(int type, int status, int index) {
        this.type = type;
        this.status = status;
        this.index = index;
    }

    /** Where the device wants the next piece. */
    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
