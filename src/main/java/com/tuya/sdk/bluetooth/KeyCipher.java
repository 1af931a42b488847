package com.tuya.sdk.bluetooth;

/** Derives a session key from key material into out (the first out.length bytes of its digest). */
public class KeyCipher {
    public static void deriveKey(byte[] material, byte[] out) {
        byte[] d = CryptoUtils.digest(material);
        System.arraycopy(d, 0, out, 0, Math.min(out.length, d.length));
    }
}
