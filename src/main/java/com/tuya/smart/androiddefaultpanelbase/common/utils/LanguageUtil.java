package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.content.Context;

import com.tuya.smart.android.common.utils.TuyaUtil;

public class LanguageUtil {
    /** The language the app shows, e.g. "en". */
    public static String getLang(Context context) {
        return TuyaUtil.getLang(context);
    }
}
