package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.common.utils.L;

/** Debug log of the SIG-mesh pieces. */
public class SigMeshLogger {
    public static void debug(String tag, String msg) {
        L.d(tag, msg);
    }
}
