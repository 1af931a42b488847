package com.tuya.sdk.bluetooth;

/** Hex text and bytes. */
public class HexUtils {
    /** The bytes of hex text; IllegalArgumentException when it is not hex. */
    public static byte[] hexToBytes(String hex) {
        byte[] b = RawDataConverter.toBytes(hex);
        if (b == null) {
            throw new IllegalArgumentException("not hex: " + hex);
        }
        return b;
    }
}
