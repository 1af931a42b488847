/*
 * Stand-in for the Tuya SDK's app helper (not served): the running application and the
 * language it shows.
 */
package com.tuya.smart.android.common.utils;

import android.app.Application;
import android.content.Context;

import com.tuya.smart.android.base.TuyaSmartSdk;

public class TuyaUtil {
    public static Application getSystemApp() {
        return TuyaSmartSdk.getApplication();
    }

    public static String getLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
