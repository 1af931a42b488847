/*
 * Wraps a byte array and reads its first byte as a signed int.
 */
package com.tuya.sdk.bluetooth;

public class PacketHeader {

    public byte[] data;

    public PacketHeader(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getFirstByte() {
        // Null or empty data gives -1, as does a stored first byte of 0xFF.
        if (data == null || data.length == 0) return -1;
        return data[0];
    }
}
