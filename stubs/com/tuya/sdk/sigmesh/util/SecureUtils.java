/*
 * Stand-in for the Tuya SIG-mesh crypto helper (not served): derives a 16-byte key from a key,
 * as the mesh salt function does, AES-CMAC under the all-zero key (RFC 4493).
 */
package com.tuya.sdk.sigmesh.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {
    public static byte[] deriveKey(byte[] key) {
        if (key == null) {
            return null;
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            byte[] k1 = shift(aes.doFinal(new byte[16]));
            byte[] k2 = shift(k1);
            int n = Math.max(1, (key.length + 15) / 16);
            boolean full = key.length > 0 && key.length % 16 == 0;
            byte[] x = new byte[16];
            for (int i = 0; i < n; i++) {
                byte[] block = new byte[16];
                int off = i * 16;
                int len = Math.min(16, key.length - off);
                System.arraycopy(key, off, block, 0, Math.max(0, len));
                if (i == n - 1) {
                    if (!full) {
                        block[Math.max(0, len)] = (byte) 0x80;
                    }
                    byte[] sub = full ? k1 : k2;
                    for (int j = 0; j < 16; j++) block[j] ^= sub[j];
                }
                for (int j = 0; j < 16; j++) x[j] ^= block[j];
                x = aes.doFinal(x);
            }
            return x;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] shift(byte[] b) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte) (b[i] << 1 | (i < 15 ? (b[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((b[0] & 0x80) != 0) r[15] ^= (byte) 0x87;
        return r;
    }
}
