/*
 * Helpers for building provisioning frames. Most delegate to ByteUtils or IntBytesUtils, while the
 * length, UTF-8, slice and split helpers do their work here.
 */
package com.tuya.sdk.bluetooth;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Byte arrays for the provisioning frames: lengths, joins, slices, pieces. */
public class ByteArrayUtils {
    /** A length as two bytes, high first. */
    public static byte[] lengthToBytes(int length) {
        // Only the low 16 bits survive: 300 gives {0x01, 0x2C}, and 65536 gives {0, 0}.
        return new byte[]{(byte) (length >> 8), (byte) length};
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return ByteUtils.concat(a, b);
    }

    public static byte[] concatAll(List<byte[]> parts) {
        return ByteUtils.concatAll(parts);
    }

    public static String toHexString(byte[] bytes) {
        return ByteUtils.bytesToHex(bytes);
    }

    public static byte[] toBytes(String s) {
        // Unlike ByteUtils.stringToBytes, which goes through HexUtils, this encodes the text as
        // UTF-8.
        return stringToBytes(s);
    }

    public static byte[] toBytes(int value) {
        return IntBytesUtils.intToBytes(value);
    }

    public static byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** length bytes from start, fewer when the array ends first. */
    public static byte[] subArray(byte[] bytes, int start, int length) {
        return Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + length));
    }

    public static byte[][] splitBytes(byte[] data, int size) {
        // The piece count is the length divided by size, rounded up: 10 bytes in pieces of 4 give
        // 3 pieces of 4, 4 and 2. Empty data gives no pieces, and size must be positive or the
        // division throws.
        byte[][] out = new byte[(data.length + size - 1) / size][];
        for (int i = 0; i < out.length; i++) {
            out[i] = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
        }
        return out;
    }
}
