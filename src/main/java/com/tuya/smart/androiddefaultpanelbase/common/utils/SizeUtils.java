package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.content.res.Resources;

public class SizeUtils {
    /** dp to pixels on this screen, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
