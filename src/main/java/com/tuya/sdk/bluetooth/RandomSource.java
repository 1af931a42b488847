package com.tuya.sdk.bluetooth;

import java.security.SecureRandom;

/** Random padding for device commands: 8 random bytes as hex. */
public class RandomSource {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomHex() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return ByteUtils.bytesToHex(b);
    }
}
