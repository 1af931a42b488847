/*
 * Activates a Bluetooth beacon device in three steps: a server activate call, a device query, and,
 * when the device is not yet bound, sending a beacon key over the beacon connector.
 * buildActivateRequest fills the activateRequest field from scan data. activator or
 * connectOrRegisterDevice then starts the chain, and stopActivator or stopConfig aborts it.
 * configStatus moves from idle to activating and ends at success or stopped; the success callbacks
 * check that it is still activating, so results arriving after a stop are dropped. Outcomes go to
 * every registered BleConfigListener and are recorded with ActivateTracker, while most other
 * DeviceController methods are empty or return fixed values.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BeaconConfigController implements DeviceController {

    public static final String TAG = "tyble_TYBeaconConfigController";

    /**
     * Shared by both register methods, which skip null and already-present listeners; the notify
     * methods iterate a snapshot copy of it.
     */
    public final List<BleConfigListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Built by buildActivateRequest and read by startActivate, failure tracking and both notify
     * methods, so it must be set before activation starts.
     */
    public ActivateRequest activateRequest;
    /**
     * Cleared at each start and set only when the device query succeeds; while it is null,
     * stopActivate skips the server-side cancel and failures are tracked with a null product id.
     */
    public DeviceBean device;
    /**
     * Token returned by the activate call; its local key and beacon key are later sent to the
     * device, so it must be set before sendBeaconKey runs.
     */
    public BLEActiveBean activeBean;

    /**
     * Only STATUS_ACTIVATING counts as in config; errors leave STATUS_STOPPED and success leaves
     * STATUS_SUCCESS, and a new start is accepted from any state except ACTIVATING.
     */
    public AtomicInteger configStatus = new AtomicInteger(STATUS_IDLE);

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVATING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_STOPPED = 3;

    public ActiveBusiness activeBusiness = new ActiveBusiness();

    public BeaconConnector beaconConnector = TuyaBeaconManager.getInstance().getTuyaBeaconConnector();

    @Override
    public void activator() {
        // Same entry point as connectOrRegisterDevice; both start from the stored request.
        startActivate(activateRequest);
    }

    @Override
    public void unbindDevice(IResultCallback callback) {

    }

    @Override
    public void resetFactory(IResultCallback callback) {

    }

    @Override
    public void connectOrRegisterDevice() {
        startActivate(activateRequest);
    }

    @Override
    public void updateControllerBean(ControllerBean bean) {

    }

    @Override
    public void setControllerBean(ControllerBean bean) {

    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public void connect() {

    }

    @Override
    public void setInfo(boolean supportV3, boolean isShare, String devId, int deviceType, String uuid, String macAddress, String productId, String localKey, String sdkVersion, boolean registerV2, boolean focusConnect, Map<String, Object> serviceSupportFeatureMap) {

    }

    @Override
    public BLEDpResponseBean getAllDpBLEDpResponseBean() {
        return null;
    }

    @Override
    public String getDeviceUuid() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void deviceFirmwareUpgrade(String deviceId, int currentVersion, String firmwareData, OnBleUpgradeListener listener) {
        if (listener != null) {
            // Upgrades are rejected at once through the listener, so callers get a failure instead
            // of no answer.
            listener.onFail("error", "not support");
        }
    }

    @Override
    public boolean isPaired() {
        // Always reports paired, whatever the activation state.
        return true;
    }

    @Override
    public void revChannel(int dpId, Map<String, Object> data, ChannelReceiveListener listener) {

    }

    @Override
    public void publishTransferData(byte[] data, IResultCallback listener) {

    }

    @Override
    public void disconnectDevice() {

    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void preConnect() {

    }

    @Override
    public int requestRssi(BleRssiListener listener) {
        return 0;
    }

    @Override
    public void startDataChannel(DataChannelListener listener) {

    }

    @Override
    public void sendChannel(int channel, Map<String, Object> requestData, ChannelSendListener listener) {

    }

    @Override
    public void stopDataChannel() {

    }

    @Override
    public void queryDps(List<String> dps, IResultCallback callback) {

    }

    @Override
    public void sendDps(String dps, String type, IResultCallback callback) {

    }

    @Override
    public long activeValue() {
        return 0;
    }

    @Override
    public boolean isInConfig() {
        // status == ACTIVATING
        return configStatus.get() == STATUS_ACTIVATING;
    }

    @Override
    public void registerBleActivatorListener(BleConfigListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void registerBleConfigListener(BleConfigListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void startDataChannel(String dataId, int timeout, DataChannelListener listener) {

    }

    @Override
    public void startIotDataTransfer(DevIotDataBean deviceIotDataBean, OnBleSendChannelListener listener) {

    }

    @Override
    public void stopActivator() {
        // Same path as stopConfig; both are no-ops unless an activation is running.
        stopActivate(activateRequest);
    }

    @Override
    public void stopConfig() {
        stopActivate(activateRequest);
    }

    @Override
    public void registerOnPreConnectListener(PreConnectListener preConnectListener) {

    }

    @Override
    public void unregisterOnPreConnectListener(PreConnectListener preConnectListener) {

    }

    @Override
    public void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {

    }

    @Override
    public void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {

    }

    @Override
    public void registerTransferListener(OnBleDataTransferListener transferListener) {

    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener transferListener) {

    }

    @Override
    public int getDeviceNetStatus() {
        // Fixed -1; no network status is tracked here.
        return -1;
    }

    @Override
    public void uploadCache() {

    }

    private void stopActivate(ActivateRequest activateRequest) {
        // Stopping when nothing is running does nothing, so repeated stops raise no second error.
        if (!isInConfig()) {
            return;
        }
        L.i(TAG, "stopActivate, deviceBean = " + device);

        // The stop reaches listeners as error 113 and is tracked as a failure, like any other
        // error.
        configStatus.set(STATUS_STOPPED);
        failConfigInner(113, ErrorMessages.getMessage(113));

        // After stopping the connector, the server binding is cancelled only if the device query
        // had already returned a device.
        beaconConnector.stop();
        if (device != null) {
            activeBusiness.cancelRequest(device.getDevId(), null);
        }
    }

    /**
     * Precondition: must run before activator or connectOrRegisterDevice. The hex scan record is
     * converted to bytes, force bind is always false, and the protocol version is stored as its
     * decimal string.
     */
    public void buildActivateRequest(long activeTime, BLEScanDevBean bleScanDevBean, Map<String, Object> config) {
        ActivateRequest.ActivateRequestBuilder builder = new ActivateRequest.ActivateRequestBuilder();
        builder.setMac(bleScanDevBean.mac)
                .setTimestamp(activeTime)
                .setForceBind(false)
                .setProductId(bleScanDevBean.productId)
                .setUuid(bleScanDevBean.devUuId)
                .setScanRecord(ByteUtils.hexToBytes(bleScanDevBean.scanRecord))
                .setProtocolVersion(String.valueOf(bleScanDevBean.protocolVersion));
        activateRequest = builder.build();
    }

    private void failConfigInner(int errorCode, String message) {
        // device is still null when failing before the query returns, so the product id falls back
        // to null.
        String productId = (device == null) ? null : device.getProductId();
        ActivateTracker.getInstance().trackFailure(activateRequest.getMac(), productId, errorCode);
        notifyConfigError(errorCode, message);
    }

    /**
     * The mac check and the tracking read the activateRequest field, while the server call reads
     * request; both callers pass that same field.
     */
    private void startActivate( final ActivateRequest request) {
        L.i(TAG, "startActivate() called mac = " + activateRequest.getMac());

        if (TextUtils.isEmpty(activateRequest.getMac())) {
            L.e(TAG, "activate Device: mac is null.");
            return;
        }

        // Rejects a second run while one is in flight; the status only becomes ACTIVATING after
        // this check and after clearing old results.
        if (configStatus.get() == STATUS_ACTIVATING) {
            L.e(TAG, "activate Device: already for STATUS_CONFIG_ACTIVATING");
            return;
        }

        // Drops results of an earlier run, so a stale device is neither cancelled nor reported.
        activeBean = null;
        device = null;
        ActivateTracker.getInstance().trackStart(activateRequest.getMac());
        configStatus.set(STATUS_ACTIVATING);

        activeBusiness.activate(request.getProductId(), request.getMac(), request.getScanRecord(), request.getDevUuid(), new Business.ResultListener<BLEActiveBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, BLEActiveBean activatorToken, String errorMessage) {
                L.e(TAG, "error code = " + bizResponse.getErrorCode() + "msg = " + bizResponse.getErrorMsg());
                // A server failure is reported as 105, with the server's error code passed as the
                // message.
                failConfigInner(105, bizResponse.getErrorCode());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, BLEActiveBean activatorToken, String errorMessage) {
                L.i(TAG, "activate success");

                // A result arriving after stopActivate or an earlier error is ignored.
                if (!isInConfig()) {
                    return;
                }

                // A successful response can still carry an error code in the token:
                // GUEST_NOT_SUPPORT_STRONG_BIND maps to 124, and any other code to 114.
                if (!TextUtils.isEmpty(activatorToken.getErrorCode())) {
                    if (TextUtils.equals("GUEST_NOT_SUPPORT_STRONG_BIND", activatorToken.getErrorCode())) {
                        //共享设备，不支持强制绑定
                        failConfigInner(124, ErrorMessages.getMessage(124));
                    } else {
                        failConfigInner(114, ErrorMessages.getMessage(114));
                    }
                } else {
                    activeBean = activatorToken;
                    // Only a clean token moves on to the device query.
                    queryDevice(activatorToken.getDevId());
                }
            }
        });
    }

    private void notifyConfigError(int errorCode, String message) {
        L.e(TAG, "notifyConfigError  code = " + errorCode + ", msg = " + message
                + ", listener size = " + listeners.size());

        // Set before listeners run, so a listener that calls isInConfig already sees the run as
        // ended.
        configStatus.set(STATUS_STOPPED);

        synchronized (listeners) {
            // Iterating a copy means listeners added or removed during a callback only affect
            // later notifications.
            List<BleConfigListener> copy = new ArrayList<>(listeners);
            for (BleConfigListener listener : copy) {
                // Each listener gets the request uuid, the error code and message; the other
                // arguments are empty, false or null.
                listener.onConfigError("", activateRequest.getUuid(), "",
                        false, errorCode, message, null);
            }

            copy.clear();
        }

    }

    private void queryDevice(final String deviceId) {
        ModuleBusiness.INSTANCE.queryDev(deviceId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean data) {

                if (!isInConfig()) {
                    return;
                }

                // The home cache entry is saved before the beacon data is checked, so it remains
                // even if the steps below fail.
                DeviceHomeCache.save(TuyaBleManager.INSTANCE.getHomeId(), data.devId);
                device = data;

                Map<String, Object> map = data.getMeta();
                // Missing beaconData in the device meta fails the run with 114.
                String beaconData = (String) map.get("beaconData");//beaconData json格式字符串
                if (beaconData != null) {
                    Map<String, Object> beaconDataObj = (Map<String, Object>) JSON.parse(beaconData);
                    //flag: byte
                    int flag = Integer.parseInt((String) beaconDataObj.get("flag"), 16);
                    // Bit 0x80 marks the device as bound: 128 & 0x80 = 128 means bound and reports
                    // success without a key, while 1 & 0x80 = 0 means a key must be sent.
                    boolean bounded = (flag & 0x80) != 0;
                    if (!bounded) {
                        //没有绑定标志，发送 beacon key
                        Object pv = beaconDataObj.get("pv");
                        // An unbound device gets a key only when pv is exactly the string "00";
                        // any other pv, including a non-string value, fails with 114.
                        if ("00".equals(pv)) {
                            //记录激活的设备
                            BeaconDataCache.getInstance().record(activateRequest.getMac());
                            // The mac is passed as the uuid argument, and the local key comes from
                            // the activation token.
                            sendBeaconKey(deviceId, activateRequest.getMac(), activeBean.getLocalKey());
                        } else {
                            failConfigInner(114, ErrorMessages.getMessage(114));
                        }

                    } else {
                        notifyConfigSuccess(device);
                    }
                } else {
                    failConfigInner(114, ErrorMessages.getMessage(114));
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                failConfigInner(116, errorMsg);
            }
        });
    }

    /**
     * 发送 beacon key
     * @param deviceId
     * @param uuid
     * @param localKey
     */
    private void sendBeaconKey(String deviceId, String uuid, String localKey) {
        L.i(TAG, "sendBeaconKey");

        // The request carries type 2 and flag 1, the beacon key from the activation token, and the
        // local key, mac and device id passed in.
        BeaconKeyRequest request = new BeaconKeyRequest.BeaconKeyRequestBuilder()
                .setType((byte) 2)
                .setBeaconKey(activeBean.getBeaconKey())
                .setLocalKey(localKey)
                .setUuid(uuid)
                .setDeviceId(deviceId)
                .setFlag(1)
                .setCallback(new BeaconConnector.Callback() {

                    @Override
                    public boolean onPacket(int type, PacketHeader header) {
                        // Only type-4 packets whose first header byte is 0x01 or 0x03 count as
                        // success and return true; every other packet returns false.
                        if (type == 4) {
                            if (header.getFirstByte() == 0x01 || header.getFirstByte() == 0x03) {
                                //beacon key处理成功
                                notifyConfigSuccess(device);
                                // The connector is cancelled only after listeners have been told
                                // of success.
                                beaconConnector.cancel();
                                return true;
                            }
                        }

                        return false;
                    }

                    @Override
                    public void onError(String code, String message) {
                        //取消绑定设备
                        activeBusiness.cancelRequest(device.getDevId(), null);
                        // Follows the server-side cancel of the binding; the failure is reported
                        // with code 205501.
                        failConfigInner(205501, "ISSUE_BEACON_KEY_ERROR_MSG");
                    }
                })
                .build();
        beaconConnector.send(request);
    }

    private void notifyConfigSuccess(DeviceBean deviceBean) {

        // SUCCESS is set first, so later callbacks and stopActivate treat the run as finished.
        configStatus.set(STATUS_SUCCESS);

        ActivateTracker.getInstance().trackSuccess(activateRequest.getMac(), deviceBean.getProductId());

        L.i(TAG, "notifyConfigSuccess  deviceBean = " + deviceBean);

        synchronized (listeners) {
            List<BleConfigListener> copy = new ArrayList<>(listeners);
            for (BleConfigListener listener : copy) {
                // The bean's uuid is overwritten with the mac before each listener sees it, while
                // the request uuid is passed separately.
                deviceBean.setUuid(activateRequest.getMac());
                listener.onConfigSuccess(activateRequest.getUuid(), deviceBean);
            }

            copy.clear();
        }


    }
}
