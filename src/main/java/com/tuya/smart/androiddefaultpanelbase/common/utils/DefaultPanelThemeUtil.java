/*
 * Keeps one app-wide theme colour as a hex string and turns it into an Android colour int. On
 * first use, getInstance fills the name-to-hex table and sets the default colour, so it must run
 * before init or getThemeColor. The state is static and shared by every caller.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class DefaultPanelThemeUtil {
    private static volatile DefaultPanelThemeUtil singleton;
    private static String themeColor;
    private static Map<String, String> themeMap;

    private DefaultPanelThemeUtil() {
    }

    public static DefaultPanelThemeUtil getInstance() {
        if (singleton == null) {
            synchronized (DefaultPanelThemeUtil.class) {
                if (singleton == null) {
                    singleton = new DefaultPanelThemeUtil();
                    initThemeMap();
                }
            }
        }
        return singleton;
    }

    private static void initThemeMap() {
        themeColor ="#EE7f46";
        themeMap = new HashMap<>();
        themeMap.put("Sky","#468AEE");
        themeMap.put("Emerald","#45C8A9");
        themeMap.put("Germination","#B0D965");
        themeMap.put("Vitality","#8646EE");
        themeMap.put("Ocean","#A4c7F1");
        themeMap.put("Classic","#EE7f46");
        themeMap.put("Enthusiasm","#F0599D");
    }

    public int getThemeColor() {
        return Color.parseColor(themeColor);
    }

    /**
     * Unknown or null theme names leave the current colour unchanged.
     */
    public void init(String tTheme) {
        if (themeMap.get(tTheme) != null) {
            themeColor = themeMap.get(tTheme);
        }
    }
}
