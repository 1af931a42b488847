package com.tuya.sdk.bluetooth;

import java.nio.charset.StandardCharsets;

/** A product key as the device advertises it: ASCII bytes. */
public class ProductKeyFormatter {
    public static String format(byte[] key) {
        return new String(key, StandardCharsets.US_ASCII);
    }
}
