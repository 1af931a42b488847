package com.tuya.sdk.bluetooth;

/** Bytes as upper-case hex pairs joined by a separator (a MAC address: AA:BB:...). */
public class HexJoiner {
    public static String join(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
