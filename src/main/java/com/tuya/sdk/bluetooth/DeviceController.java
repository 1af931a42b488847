package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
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

    /** A channel message; controllers without the channel say so. */
    default void sendChannel(int type, Map<String, Object> message, ChannelSendListener listener) {
        if (listener != null) {
            listener.onError(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    default void revChannel(int type, Map<String, Object> message, ChannelReceiveListener listener) {
        if (listener != null) {
            listener.onError(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    /** The channel calls as the Wi-Fi v1 controller names them; none of the others has them. */
    default void sendChannel(int type, Map<String, Object> message, SendChannelCallback callback) {
    }

    default void revChannel(int type, Map<String, Object> message, RevChannelCallback callback) {
    }

    void resetFactory(IResultCallback callback);

    void unbindDevice(IResultCallback callback);

    void deviceFirmwareUpgrade(String fileUrl, int upgradeType, String version, OnBleUpgradeListener listener);

    void registerBleActivatorListener(BleConfigListener listener);

    void registerOnPreConnectListener(PreConnectListener listener);

    void unregisterOnPreConnectListener(PreConnectListener listener);

    void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener);

    void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener);

    /** Activates the device, or connects it when it is already registered. */
    void connectOrRegisterDevice();

    void setControllerBean(ControllerBean controllerBean);

    void setInfo(boolean supportV3, boolean isShare, String devId, int deviceType, String uuid, String macAddress,
                 String productId, String localKey, String sdkVersion, boolean registerV2, boolean focusConnect,
                 Map<String, Object> serviceSupportFeatureMap);

    int getDeviceType();

    String getDeviceId();

    String getDeviceUuid();

    String getTag();

    /** The device's last known data points. */
    BLEDpResponseBean getAllDpBLEDpResponseBean();

    /** When the device was last activated or connected. */
    long activeValue();

    void publishTransferData(byte[] data, IResultCallback callback);

    void registerTransferListener(OnBleDataTransferListener listener);

    void unregisterTransferListener(OnBleDataTransferListener listener);

    int requestRssi(BleRssiListener listener);

    void startDataChannel(DataChannelListener listener);

    void startDataChannel(String dataId, int timeout, DataChannelListener listener);

    void stopDataChannel();

    void startIotDataTransfer(DevIotDataBean data, OnBleSendChannelListener listener);

    void registerBleConfigListener(BleConfigListener listener);

    void stopConfig();

    /** Sends what was kept while the cloud could not be reached. */
    void uploadCache();
}
