package com.tuya.sdk.bluetooth;

/**
 * The app's frames on the history-data channel: start (code 1), the check of one data package
 * (code 5), the check of the whole transfer (code 7), stop (code 10); each answer repeats the
 * device's code.
 */
public class CommandFactory {
    public static byte[] startCommand() {
        return new byte[]{1};
    }

    public static byte[] dataResultCommand(int check) {
        return new byte[]{5, (byte) check};
    }

    public static byte[] verifyResultCommand(int check) {
        return new byte[]{7, (byte) check};
    }

    public static byte[] stopCommand() {
        return new byte[]{10};
    }
}
