/*
 * Gives panel code the running Application through TuyaUtil, with no Context needed.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.app.Application;

import com.tuya.smart.android.common.utils.TuyaUtil;

public class DefaultPanelAppUtil {
    /** The running application. */
    public static Application getSystemApp() {
        return TuyaUtil.getSystemApp();
    }
}
