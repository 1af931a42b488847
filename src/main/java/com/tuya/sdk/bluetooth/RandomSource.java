package com.tuya.sdk.bluetooth;

import java.security.SecureRandom;

/** Random padding for device commands: 8 random bytes as hex; and the phone's time zone for them. */
public class RandomSource {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The phone's offset from UTC in minutes, two bytes (high first) as hex. */
    public static String getZone() {
        int minutes = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return ByteUtils.bytesToHex(new byte[]{(byte) (minutes >> 8), (byte) minutes});
    }

    public static String randomHex() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return ByteUtils.bytesToHex(b);
    }
}
