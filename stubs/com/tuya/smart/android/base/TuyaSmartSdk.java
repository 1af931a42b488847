/*
 * Stand-in for the Tuya base SDK (not served): the application the SDK runs in, as the
 * platform's ActivityThread knows it.
 */
package com.tuya.smart.android.base;

import android.app.Application;

public class TuyaSmartSdk {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
