/*
 * Holds one shared map of translated strings, keyed first by language code and then by string key,
 * and resolves lookups against it. Callers load the map with setResultMap and clear it with
 * resetData. Each lookup builds a key, tries the current app language, then English, then the
 * caller's default.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import com.tuya.smart.androiddefaultpanelbase.util.ObjectUtils;

import java.util.Collections;
import java.util.Map;

public class DefaultPanelI18NUtil {

    public static final String UNIT = "_unit";

    private String openCode = "switchOn";
    private String offCode = "switchOff";

    private static volatile DefaultPanelI18NUtil singleton;

    private Map<String, Map<String, Object>> resultMap;

    private DefaultPanelI18NUtil() {
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the fully built
     * instance.
     */
    public static DefaultPanelI18NUtil getInstance() {
        if (singleton == null) {
            synchronized (DefaultPanelI18NUtil.class) {
                if (singleton == null) {
                    singleton = new DefaultPanelI18NUtil();
                }
            }
        }
        return singleton;
    }

    private Map<String, Map<String, Object>> getResultMap() {
        if (ObjectUtils.isEmpty(resultMap)) {
            return Collections.emptyMap();
        }
        return resultMap;
    }

    public String getI18nValue(String key, String defaultValue) {
        return getI18nValue(key, defaultValue, null, true);
    }

    /**
     * Switch labels use the raw codes without the dp_ prefix and have no default, so they return
     * null when untranslated.
     */
    public String getOffStr() {
        return getI18nValue(offCode, null, null, false);
    }

    public String getOpenStr() {
        return getI18nValue(openCode, null, null, false);
    }

    public void resetData() {
        resultMap = null;
    }

    public void setResultMap(Map<String, Map<String, Object>> resultMap) {
        this.resultMap = resultMap;
    }

    public String getI18nValue(String key, String defaultValue, String suffix) {
        return getI18nValue(key, defaultValue, suffix, true);
    }

    /**
     * Key example: key "power", suffix "unit" and addDpString true give "dp_power_unit". If
     * resultMap is null, or no language has a non-empty value, defaultValue is returned.
     */
    public String getI18nValue(String key, String defaultValue, String suffix, boolean addDpString) {
        String _key = key;
        if (addDpString) {
            _key = "dp_" + key;
        }
        String _value = null;
        if (suffix != null) {
            _key = _key + "_" + suffix;
        }
        try {
            if (resultMap != null) {
                String lang = LanguageUtil.getLang(DefaultPanelAppUtil.getSystemApp());
                // 先从指定语言取
                Map<String, Object> keyMap = resultMap.get(lang);
                Object langValue = keyMap == null ? null : keyMap.get(_key);
                _value = langValue == null ? null : langValue.toString();
                // A missing or empty entry in the current language moves the lookup to English; if
                // the English map or entry is absent, the exception is caught and the default is
                // used.
                if (_value == null || _value.isEmpty()) {
                    keyMap = resultMap.get("en");
                    _value = keyMap.get(_key).toString();
                }
            }
        } catch (Exception e) {
            // missing translation: fall back to the default value
        }
        if (_value != null && !_value.isEmpty()) {
            return _value;
        }
        return defaultValue;

    }
}
