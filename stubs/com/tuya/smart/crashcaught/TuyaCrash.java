/*
 * Stand-in for the Tuya SDK's crash catcher (not served): keeps the native-crash callbacks and hands a
 * crash report (written by whoever caught the crash) to each of them.
 */
package com.tuya.smart.crashcaught;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TuyaCrash {
    private static final List<ICrashCallback> NATIVE = new CopyOnWriteArrayList<>();

    public static void registerNativeCrashCallback(ICrashCallback callback) {
        NATIVE.add(callback);
    }

    public static void reportNativeCrash(String crashPath, String key, String info) {
        for (ICrashCallback c : NATIVE) {
            c.onResult(crashPath, key, info);
        }
    }
}
