package com.tuya.sdk.bluetooth;

/** A device's own log lines, kept in the BLE log of that device. */
public class LogUploader {
    public static void uploadLog(String devId, String message) {
        LogCenter.INSTANCE.writeBleLog(devId, message);
    }
}
