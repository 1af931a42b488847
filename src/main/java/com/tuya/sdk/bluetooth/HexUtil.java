/*
 * Three names for one conversion, each ending in ByteUtils.
 */
package com.tuya.sdk.bluetooth;

/** Bytes as hex text for logs. */
public class HexUtil {
    public static String bytesToHex(byte[] bytes) {
        // Null becomes an empty string instead of reaching ByteUtils.
        return bytes == null ? "" : ByteUtils.bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }
}
