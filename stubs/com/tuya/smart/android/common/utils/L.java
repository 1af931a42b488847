/*
 * Stand-in for the Tuya SDK's log class (not served): the levels the panel and the BLE stack call,
 * written to the Android log, and the switch for debug output.
 */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {
    public static volatile boolean logStatus = true;

    public static boolean getLogStatus() {
        return logStatus;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
