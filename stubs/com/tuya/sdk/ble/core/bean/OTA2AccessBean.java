/* Stand-in for the Tuya BLE SDK's OTA2AccessBean (not served): a device's answer to an upgrade step, its type and status. */
package com.tuya.sdk.ble.core.bean;

public class OTA2AccessBean {
    private final int type;
    private final int status;

    private final int offset;

    public OTA2AccessBean(int type, int status, int offset) {
        this.type = type;
        this.status = status;
        this.offset = offset;
    }

    /** How much of the file the device already holds. */
    public int getOffset() {
        return offset;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
