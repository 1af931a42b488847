/*
 * Search callback that receives a found device bean, or a bean with key and address strings.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

/**
 * 设备搜索监听器
 */
public interface DeviceSearchListener {
    void onDeviceFound(SearchDeviceBean deviceBean);

    void onDeviceDetailsFound(SearchDeviceBean meshId, String key, String meshAddress);
}
