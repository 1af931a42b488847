/* Stand-in for the Tuya BLE library's string helper (not served). */
package com.tuya.sdk.blelib.utils;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
