/*
 * Decides whether a product's i18n file must be downloaded again for the current app language. The
 * decision combines three checks: whether the cached file exists through PanelI18nFileUtils,
 * whether its JSON has a top-level entry for the language, and a persistent flag in MMKV kept per
 * product, timestamp and language. Callers set that flag through setLangExsitStatus.
 */
package com.tuya.smart.androiddefaultpanelbase.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.mmkv.util.GlobalMMKVManager;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.androiddefaultpanelbase.model.DeviceDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class PanelUpdateUtils {

    private static final String I18N_DOWNLOADED_ONCE = "i18n_downloaded_";

    /**
     * Hashes the prefix, product id, timestamp and language as one text, so p1, 5 and en hash
     * i18n_downloaded_p15en; a new timestamp or language starts with no flag.
     */
    private static String langExsitKey(DeviceDO device) {
        return MD5Util.md5AsBase64(I18N_DOWNLOADED_ONCE + device.getProductId() + device.getI18nTime() + TuyaUtil.getLang(TuyaUtil.getSystemApp()));
    }

    /**
     * 判断是否需要更新i18n文件
     */
    public static boolean needUpdateI18n(DeviceDO deviceBean) {
        // 没有数据，不用下载
        if (deviceBean.getI18nTime() <= 0) {
            return false;
        }

        if (PanelI18nFileUtils.isI18nExists(deviceBean.getProductId(), deviceBean.getI18nTime())) {
            // An existing file still needs an update only when it lacks the current language and
            // the flag is unset; either one suppresses the download.
            return !existI18nRegions(deviceBean) && !getLangExsitStatus(deviceBean);
        } else {
            // No file exists yet for this timestamp, so a download is always needed.
            return true;
        }
    }

    public static boolean existI18nRegions(DeviceDO deviceBean) {
        String i18nFileName = PanelI18nFileUtils.getI18nFileName(deviceBean.getProductId(), deviceBean.getI18nTime());
        return isLangJsonRegionExists(i18nFileName, TuyaUtil.getLang(TuyaUtil.getSystemApp()));
    }

    private static boolean getLangExsitStatus(DeviceDO deviceBean) {
        return GlobalMMKVManager.getMMKVManager().getBoolean(langExsitKey(deviceBean), false);
    }

    private static boolean isLangJsonRegionExists(String path, String lang) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(lang)) {
            return false;
        }
        File fileI18n = new File(path);
        // Sizes the buffer to the whole file, and the text is later decoded with the platform
        // default charset.
        byte[] buffer = new byte[(int) fileI18n.length()];
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(fileI18n);
            inStream.read(buffer);
        } catch (IOException e) {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String res = new String(buffer, Charset.defaultCharset());
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject jsonObject = JSON.parseObject(res);
                if (null != jsonObject && jsonObject.containsKey(lang)) {
                    // True only when the file is a JSON object with a key equal to the language and
                    // that entry serializes to non-empty text.
                    return !TextUtils.isEmpty(jsonObject.getJSONObject(lang).toJSONString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setLangExsitStatus(DeviceDO deviceBean, boolean exsit) {
        GlobalMMKVManager.getMMKVManager().putBoolean(langExsitKey(deviceBean), exsit);
    }

}
