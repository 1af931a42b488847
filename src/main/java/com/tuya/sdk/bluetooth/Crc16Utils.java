package com.tuya.sdk.bluetooth;

/** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of a bulk, high byte first. */
public class Crc16Utils {
    public static byte[] compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
