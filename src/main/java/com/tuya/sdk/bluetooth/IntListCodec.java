package com.tuya.sdk.bluetooth;

import java.util.List;

/** Small numbers (ids, types) one byte each, int arrays, and request packages as one write. */
public class IntListCodec {
    public static int[] toIntArray(List<Integer> values) {
        int[] out = new int[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    /** The packages' bytes one after another, as one write. */
    public static byte[] encodeRequests(List<com.tuya.sdk.ble.core.bean.RequestPackage> packages) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (com.tuya.sdk.ble.core.bean.RequestPackage p : packages) {
            out.write(p.data, 0, p.data.length);
        }
        return out.toByteArray();
    }

    public static byte[] encode(List<Integer> values) {
        byte[] out = new byte[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (int) values.get(i);
        }
        return out;
    }
}
