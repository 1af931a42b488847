/*
 * Callback contract for log output with a numeric level, tag and message.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

public interface ILogInterception {
    void log(int level,String TAG, String msg);
}
