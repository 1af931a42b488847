package com.tuya.sdk.bluetooth;

import java.util.Arrays;

/** Slices of byte arrays. */
public class ByteArrays {
    /** The bytes from start to the end. */
    public static byte[] subBytes(byte[] bytes, int start) {
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }
}
