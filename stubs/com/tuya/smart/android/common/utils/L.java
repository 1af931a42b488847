/*
 * Stand-in for the Tuya SDK's log class (not served): the levels the panel calls,
 * written to the Android log.
 */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
