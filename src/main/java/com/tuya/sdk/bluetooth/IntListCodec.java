package com.tuya.sdk.bluetooth;

import java.util.List;

/** Small numbers (ids, types) one byte each. */
public class IntListCodec {
    public static byte[] encode(List<Integer> values) {
        byte[] out = new byte[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (int) values.get(i);
        }
        return out;
    }
}
