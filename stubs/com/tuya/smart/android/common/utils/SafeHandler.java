/* Stand-in for the Tuya SDK's handler (not served): a Handler that survives a failing callback, logging it. */
package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {
    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (RuntimeException e) {
            L.e("SafeHandler", "message " + msg.what + " failed: " + e);
        }
    }
}
