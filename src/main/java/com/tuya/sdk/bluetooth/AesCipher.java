package com.tuya.sdk.bluetooth;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES-128 (ECB, PKCS#5 padding) of provisioning data; the key must have 16 bytes. */
public class AesCipher {
    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    /** Hex (or, with base64 set, Base64) cipher text to its plain text; null when it does not decrypt. */
    public static String decrypt(String cipherText, byte[] key, boolean base64) {
        try {
            byte[] data = base64 ? java.util.Base64.getDecoder().decode(cipherText) : HexUtils.hexToBytes(cipherText);
            return new String(decrypt(data, key), java.nio.charset.StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("AES needs a 16-byte key");
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(key, "AES"));
            return aes.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
