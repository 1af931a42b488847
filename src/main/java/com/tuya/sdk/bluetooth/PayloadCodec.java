package com.tuya.sdk.bluetooth;

import java.util.Base64;

/** Device data the cloud hands over as text, in hex or (the default) Base64. */
public class PayloadCodec {
    public static final int MODE_HEX = 1;
    public static final int MODE_BASE64 = 2;
    private final int mode;

    public PayloadCodec() {
        this(MODE_BASE64);
    }

    public PayloadCodec(int mode) {
        this.mode = mode;
    }

    public byte[] decode(String s) {
        return mode == MODE_HEX ? HexUtils.hexToBytes(s) : Base64.getDecoder().decode(s);
    }
}
