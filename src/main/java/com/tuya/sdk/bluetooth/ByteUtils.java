package com.tuya.sdk.bluetooth;

/** Bytes as hex text and back. */
public class ByteUtils {
    public static byte[] hexToBytes(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        return HexJoiner.join(bytes, "");
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }
}
