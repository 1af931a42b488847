package com.tuya.sdk.bluetooth;

import java.util.zip.CRC32;

/** CRC-32 of transferred data, as the device sends it (an int). */
public class CrcUtils {
    public static int calcCrc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
