/*
 * Byte helpers shared by the frame code. Hex conversion and int encoding are passed on to other
 * helpers, while joining, concatenation and CRC-32 are done here.
 */
package com.tuya.sdk.bluetooth;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Bytes as hex text and back, joined chunks, and their CRC-32 as hex. */
public class ByteUtils {
    public static byte[] hexToBytes(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        return HexJoiner.join(bytes, "");
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] joinChunks(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : chunks) {
            out.write(c, 0, c.length);
        }
        // Chunks are copied in list order; an empty list yields an empty array.
        return out.toByteArray();
    }

    public static String crcHex(byte[] data) {
        return String.format("%08X", CrcUtils.calcCrc(data));
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        // b is copied after a's bytes: {1,2} and {3} give {1,2,3}.
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static byte[] stringToBytes(String s) {
        return HexUtils.toBytes(s);
    }

    public static byte[] intToBytes(int value) {
        return IntBytesUtils.intToBytes(value);
    }

    public static byte[] encodeInt(int value) {
        return IntBytesUtils.intToBytes(value);
    }

    public static int crc32(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        // getValue is an unsigned 32-bit value held in a long, and the cast keeps its bits. So the
        // bytes of "123456789", whose CRC-32 is CBF43926, come back as a negative int.
        return (int) crc.getValue();
    }

    public static byte[] concatAll(List<byte[]> parts) {
        return joinChunks(parts);
    }
}
