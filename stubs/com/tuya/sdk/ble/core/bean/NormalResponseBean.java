/* Stand-in for the Tuya BLE SDK's plain device answer (not served): the command it answers and its status. */
package com.tuya.sdk.ble.core.bean;

public class NormalResponseBean {
    private final int type;
    private final int data;

    private final int version;
    private final int maximum;

    public NormalResponseBean(int type, int data) {
        this(type, data, 0, 0);
    }

    /** An upgrade answer also names the upgrade version and the largest piece the device takes. */
    public NormalResponseBean(int type, int data, int version, int maximum) {
        this.type = type;
        this.data = data;
        this.version = version;
        this.maximum = maximum;
    }

    public int getVersion() {
        return version;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getType() {
        return type;
    }

    public int getData() {
        return data;
    }
}
