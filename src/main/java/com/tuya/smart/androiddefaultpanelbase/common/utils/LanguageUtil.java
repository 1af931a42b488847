package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.content.Context;

public class LanguageUtil {
    /** The language the app shows, e.g. "en". */
    public static String getLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
