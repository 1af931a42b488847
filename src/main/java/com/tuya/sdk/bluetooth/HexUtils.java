package com.tuya.sdk.bluetooth;

/** Hex text and bytes, and text as its bytes. */
public class HexUtils {
    /** The bytes of hex text; IllegalArgumentException when it is not hex. */
    public static byte[] hexToBytes(String hex) {
        byte[] b = RawDataConverter.toBytes(hex);
        if (b == null) {
            throw new IllegalArgumentException("not hex: " + hex);
        }
        return b;
    }

    /** The text's own (UTF-8) bytes, as keys and ids travel to the device. */
    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] intToBytes(int value) {
        return IntBytesUtils.intToBytes(value);
    }

    public static byte[] toByteArray(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] parseHex(String hex) {
        return hexToBytes(hex);
    }
}
