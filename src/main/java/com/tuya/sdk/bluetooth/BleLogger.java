/*
 * Thin wrappers that pass a tag and a message straight to the common L logger at debug, info or
 * error level.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.common.utils.L;

/** Log of the BLE connection pieces. */
public class BleLogger {
    public static void debug(String tag, String msg) {
        L.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        L.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        L.e(tag, msg);
    }
}
