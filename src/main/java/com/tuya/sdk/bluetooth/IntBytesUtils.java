package com.tuya.sdk.bluetooth;

/** Integers as the device's big-endian bytes, and the mesh beacon inside a scan record. */
public class IntBytesUtils {
    /** AD type of a mesh beacon in advertising data. */
    public static final int AD_TYPE_MESH_BEACON = 0x2B;

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }

    /** The data of the first mesh-beacon structure in the scan record, or null when it has none. */
    public static byte[] parseMeshBeacon(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                return null;
            }
            if ((scanRecord[i + 1] & 0xff) == AD_TYPE_MESH_BEACON) {
                byte[] data = new byte[len - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, len - 1);
                return data;
            }
            i += len + 1;
        }
        return null;
    }
}
