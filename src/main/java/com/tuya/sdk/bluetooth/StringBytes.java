package com.tuya.sdk.bluetooth;

import java.nio.charset.StandardCharsets;

/** Digits and other ASCII text as the device reads it. */
public class StringBytes {
    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
