/* Stand-in for the Tuya SDK's entry (not served): the application the SDK was started with. */
package com.tuya.smart.sdk;

import android.app.Application;

public class TuyaBaseSdk {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
