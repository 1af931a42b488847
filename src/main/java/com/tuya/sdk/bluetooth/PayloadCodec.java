package com.tuya.sdk.bluetooth;

import java.util.Base64;

/** Device data the cloud hands over as text: MODE_A hex, MODE_B (the default) Base64. */
public class PayloadCodec {
    public static final int MODE_A = 1;
    public static final int MODE_B = 2;
    private final int mode;

    public PayloadCodec() {
        this(MODE_B);
    }

    public PayloadCodec(int mode) {
        this.mode = mode;
    }

    public byte[] decode(String s) {
        return mode == MODE_A ? HexUtils.hexToBytes(s) : Base64.getDecoder().decode(s);
    }
}
