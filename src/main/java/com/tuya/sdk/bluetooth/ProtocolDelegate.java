/*
 * Declares what a controller asks of one device link. Most calls answer through an ActionResponse,
 * while the register methods hand over listeners for what the device sends unasked. OtaHelper
 * calls otaDevice and treats each onReady or onProgress as a step, ending the upgrade after 15 s
 * without one. An implementation therefore has to report at least that often.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.connect.api.OnBleConnectStatusChangeListener;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.Map;

/** How a controller talks to its device: link, keys, device info, pairing, data points, activation data, upgrades, listeners. */
public interface ProtocolDelegate {
    void updateConnectOption(ConnectOption option);

    void startConnectAction(ActionResponse<String> response);

    void disconnectBleConnectAction();

    int getBlePhyConnectStatus();

    void setSecurityRawKey(String key);

    void setSecurityRawKey(String key, String sessionKey, String deviceKey);

    boolean needCloudAuthKey();

    void fetchDeviceInfoRet(DeviceInfoParam param, ActionResponse<DeviceInfo> response);

    void pairDevice(PairParam param, ActionResponse<PairRep> response);

    void queryDps(DpPublishRequest.DpQuery query, ActionResponse<Boolean> response);

    /** Data points as raw value lists; each delegate takes the form its frames carry. */
    default void publishDps(DpsParams.DpList dpList, ActionResponse<Boolean> response) {
        // Both publishDps forms fail at once with 205201 unless overridden, so a delegate answers
        // only the forms it overrides.
        response.onFailure(205201, "FUNCTION_NOT_SUPPORT");
    }

    default void publishDps(DpPublishRequest.DpList dpList, ActionResponse<Boolean> response) {
        response.onFailure(205201, "FUNCTION_NOT_SUPPORT");
    }

    /** Asks the device to report every data point. */
    void syncDeviceAllDps(ActionResponse<String> response);

    void unbindDevice(ActionResponse<Boolean> response);

    void resetDevice(ActionResponse<Boolean> response);

    void fetchWifiDevInfoRet(ActionResponse<WiFiDevInfo> response);

    void sendActivateInfo(Map<String, String> info, ActionResponse<Boolean> response);

    void sendWifiInfo(Map<String, String> info, ActionResponse<Boolean> response);

    void sendActivatedInfo(Map<String, Object> info, int type, ActionResponse<Boolean> response);

    void sendZigBeeActivateInfo(Map<String, Object> info, ActionResponse<Boolean> response);

    void sendZigBeeOldActivate(ActionResponse<Boolean> response);

    void sendReceiveAck(boolean received);

    /** Sends the firmware in param.data to the device. */
    void otaDevice(OtaParam param, OtaActionResponse response);

    void startDataChannel(DataChannelListener listener);

    void startDataChannel(String productKey, int channelId, DataChannelListener listener);

    void stopDataChannel();

    void startIotDataTransfer(DevIotDataBean data, ActionResponse<Boolean> response);

    void publishTransferData(byte[] data, IResultCallback callback);

    int requestRssi(BleRssiListener listener);

    /** Answers what the device asked of the cloud. */
    void onBusinessResult(BusinessResult result, ActionResponse<Boolean> response);

    void registerTransferListener(OnBleDataTransferListener listener);

    void unregisterTransferListener(OnBleDataTransferListener listener);

    void registerDeviceRequestListener(DeviceRequestListener listener);

    /**
     * MultiModeDevStatusListener routes onMultiModeStatus and onStatusChanged to
     * onActivatorStatusChanged, so an implementation may call any of the three names with the
     * status type.
     */
    void registerMultiModeDevStatusListener(MultiModeDevStatusListener listener);

    void registerDpsReceiveListener(DpsReceiveListener listener);

    void registerConnectStatusListener(OnBleConnectStatusChangeListener listener);
}
