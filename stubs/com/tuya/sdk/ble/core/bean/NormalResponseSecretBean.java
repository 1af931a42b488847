/* Stand-in for the Tuya BLE SDK's device answer carrying data (not served): the command it answers and the bytes. */
package com.tuya.sdk.ble.core.bean;

public class NormalResponseSecretBean {
    private final int type;
    private final byte[] data;

    public NormalResponseSecretBean(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
