package com.tuya.sdk.bluetooth;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.security.NoSuchAlgorithmException;

/** The 16-byte session keys: MD5 of the key material; and the v4 data-point payload. */
public class CryptoUtils {
    /**
     * Data points as a v4 device reads them: the sequence (4 bytes, when asked for), then per data
     * point its id (1 byte), type (1), value length (2, high first) and value.
     */
    public static byte[] buildDpsPayload(boolean withSequence, int sn, List<Integer> dpIds,
                                         List<DpsParams.DpValue> values, List<Integer> types) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (withSequence) {
            out.write(IntBytesUtils.intToBytes(sn), 0, 4);
        }
        for (int i = 0; i < dpIds.size(); i++) {
            byte[] value = values.get(i).getData();
            out.write(dpIds.get(i));
            out.write(types.get(i));
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    public static byte[] encrypt(byte[] data) {
        return digest(data);
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
