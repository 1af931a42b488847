/*
 * Builds the cache path of a product's i18n text file, which is named by its timestamp, and checks
 * whether that file exists.
 */
package com.tuya.smart.androiddefaultpanelbase.util;

import java.io.File;

public class PanelI18nFileUtils {
    private static final String I18N_PATH = File.separator+"i18n";
    private static final String I18N = ".txt";
    /**
     * i18n文件路径
     */
    public static String getI18nPath(String pid) {
        return StorageUtils.getTuyaDeletableCacheDirectory() + I18N_PATH + File.separator + pid + File.separator;
    }

    /**
     * i18n文件名称
     */
    public static String getI18nFileName(String pid, long i18nTime) {
        // With a deletable directory of /data/files/deletable/, pid p1 and time 100, this gives
        // /data/files/deletable//i18n/p1/100.txt, and File treats the doubled separator as one.
        return getI18nPath(pid) + i18nTime + I18N;
    }


    /**
     * i18n文件是否存在
     *
     * @param pid      产品id
     * @param i18nTime i18n时间
     * @return is exists
     */
    public static boolean isI18nExists(String pid, long i18nTime) {
        return new File(getI18nFileName(pid, i18nTime)).exists();
    }
}
