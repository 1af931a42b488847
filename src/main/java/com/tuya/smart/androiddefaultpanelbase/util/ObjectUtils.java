/*
 * Treats a null map and a map with no entries alike as empty.
 */
package com.tuya.smart.androiddefaultpanelbase.util;

import java.util.Map;

public class ObjectUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
