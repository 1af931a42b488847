package com.tuya.sdk.bluetooth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The 16-byte session keys: MD5 of the key material. */
public class CryptoUtils {
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
