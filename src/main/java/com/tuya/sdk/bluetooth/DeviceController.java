package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;
import java.util.Map;

/** One BLE device as the SDK drives it: activate, connect, data points, channel messages, unbind, reset, upgrade. */
public interface DeviceController {
    void activator();

    void preConnect();

    void connect();

    void stopActivator();

    void disconnectDevice();

    int getDeviceNetStatus();

    boolean isInConfig();

    boolean isPaired();

    void updateControllerBean(ControllerBean controllerBean);

    void sendDps(String devId, String dps, IResultCallback callback);

    void queryDps(List<String> dpIds, IResultCallback callback);

    void sendChannel(int type, Map<String, Object> message, ChannelSendListener listener);

    void revChannel(int type, Map<String, Object> message, ChannelReceiveListener listener);

    void resetFactory(IResultCallback callback);

    void unbindDevice(IResultCallback callback);

    void deviceFirmwareUpgrade(String fileUrl, int upgradeType, String version, OnBleUpgradeListener listener);

    void registerBleActivatorListener(BleConfigListener listener);

    void registerOnPreConnectListener(PreConnectListener listener);

    void unregisterOnPreConnectListener(PreConnectListener listener);

    void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener);

    void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener);
}
