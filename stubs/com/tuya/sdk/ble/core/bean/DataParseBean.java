/* Stand-in for the Tuya BLE SDK's parsed history data (not served): its batches of data points. */
package com.tuya.sdk.ble.core.bean;

public class DataParseBean {
    /** One batch of data points recorded by the device. */
    public static class BatchDps {
    }
}
