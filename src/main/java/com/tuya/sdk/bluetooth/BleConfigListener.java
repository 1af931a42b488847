package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.sdk.bean.DeviceBean;

/** What a BLE controller tells of an activation or connection. */
public interface BleConfigListener {
    void onConfigSuccess(String uuid, DeviceBean deviceBean);

    void onConfigFailure(String devId, String uuid, String devName, boolean isForce, int code, String msg, ConfigErrorBean errorBean);

    /** An activation that failed before the device was bound. */
    void onConfigError(String devId, String uuid, String devName, boolean isForce, int code, String msg, ConfigErrorBean errorBean);

    /** Wi-Fi provisioning over BLE ended with the device online. */
    void onSuccess(String uuid, DeviceBean deviceBean);

    void onFailure(String devId, String uuid, String devName, boolean isForce, int code, String msg, ConfigErrorBean errorBean);

    void onStatusChanged(String devId, String status);

    void onDisconnected(String devId, String uuid, String devName, boolean isForce);
}
