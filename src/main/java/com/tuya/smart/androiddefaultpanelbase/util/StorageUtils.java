/*
 * Resolves the app's cache base directory and its deletable subdirectory.
 */
package com.tuya.smart.androiddefaultpanelbase.util;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.utils.PreferencesUtil;

import java.io.File;

class StorageUtils {

  /**
   * Returns the path stored in preferences; otherwise stores and returns the app files directory,
   * or empty text when neither is available.
   */
  private static String getTuyaCacheDirectory() {
    String dir = PreferencesUtil.getString("tuya_cache_internal_directory");
    if (dir != null && !dir.isEmpty()) {
      return dir;
    }

    String filesDir = TuyaSmartSdk.getApplication().getFilesDir().getAbsolutePath();
    if (filesDir != null && !filesDir.isEmpty()) {
      PreferencesUtil.set("tuya_cache_internal_directory", filesDir);
      return filesDir;
    }

    return "";
  }

  public static String getTuyaDeletableCacheDirectory() {
    String cacheDirectory = getTuyaCacheDirectory();
    // An empty base gives empty text rather than a bare deletable path; otherwise the result ends
    // with a separator.
    if (cacheDirectory.isEmpty()) {
      return "";
    }

    return cacheDirectory + File.separator + "deletable" + File.separator;
  }
}
