package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.app.Application;

public class DefaultPanelAppUtil {
    /** The running application, as the platform's ActivityThread knows it. */
    public static Application getSystemApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
