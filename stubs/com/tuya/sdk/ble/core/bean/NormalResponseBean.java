/* Stand-in for the Tuya BLE SDK's plain device answer (not served): the command it answers and its status. */
package com.tuya.sdk.ble.core.bean;

public class NormalResponseBean {
    private final int type;
    private final int data;

    public NormalResponseBean(int type, int data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getData() {
        return data;
    }
}
