/*
 * Classifies data point access modes and type names, accepting both spellings of each type.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.text.TextUtils;

public class SchemaTypeUtil {

    /**
     * check code mode contain write permission：不包含"w"的都为只读
     * @param mode
     * @return
     */
    public static boolean isContainsW(String mode) {
        // An empty or null mode counts as writable.
        if (TextUtils.isEmpty(mode))
            return true;
        return mode.contains("w");
    }

    public static boolean isIntegerType(String type) {
        return "value".equals(type) || "Integer".equals(type);
    }

    public static boolean isEnumType(String type) {
        return "enum".equals(type) || "Enum".equals(type);
    }

    public static boolean isBooleanType(String type) {
        return "bool".equals(type) || "Boolean".equals(type);
    }

    public static boolean isStringType(String type) {
        return "string".equals(type) || "String".equals(type);
    }

    /**
     * Writable needs write access and an integer, enum or boolean type; string types always return
     * false here.
     */
    public static boolean isWritableType(String mode, String type) {
        return isContainsW(mode)&&(isIntegerType(type)||isEnumType(type) ||isBooleanType(type));
    }
}
