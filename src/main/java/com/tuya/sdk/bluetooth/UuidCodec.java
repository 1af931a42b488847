package com.tuya.sdk.bluetooth;

/** A device uuid of letters and digits packed six bits a character (20 characters into 15 bytes). */
public class UuidCodec {
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static byte[] encode(String uuid) {
        byte[] out = new byte[(uuid.length() * 6 + 7) / 8];
        int bit = 0;
        for (char c : uuid.toCharArray()) {
            int v = ALPHABET.indexOf(c);
            if (v < 0) {
                throw new IllegalArgumentException("not a uuid character: " + c);
            }
            for (int i = 5; i >= 0; i--, bit++) {
                if ((v >> i & 1) != 0) {
                    out[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        return out;
    }
}
