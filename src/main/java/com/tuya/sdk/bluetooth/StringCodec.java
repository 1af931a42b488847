package com.tuya.sdk.bluetooth;

/** Number text as the device protocol carries it: a decimal string. */
public class StringCodec {
    public static int toInt(String data) {
        return Integer.parseInt(data.trim());
    }
}
