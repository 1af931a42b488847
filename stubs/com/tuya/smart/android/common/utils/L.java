/* Stand-in for the Tuya SDK's logger (not served): the Android log, with a switch for debug output. */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {
    public static volatile boolean logStatus = true;

    public static boolean getLogStatus() {
        return logStatus;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
