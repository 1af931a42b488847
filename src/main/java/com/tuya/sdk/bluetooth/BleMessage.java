/*
 * Holds a device address, an integer type and a payload. The fields are final, but the array is
 * stored and returned as given, not copied.
 */
package com.tuya.sdk.bluetooth;

public class BleMessage {

    public final String address;
    public final byte[] data;
    public final int type;

    public BleMessage(String address, int type, byte[] data) {
        this.address = address;
        this.data = data;
        this.type = type;
    }


    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
