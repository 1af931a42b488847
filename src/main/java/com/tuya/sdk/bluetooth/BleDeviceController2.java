/*
 * Drives one Bluetooth device through connecting, pairing, Wi-Fi or ZigBee activation, data-point
 * (dp) publishing and IoT data transfer by handing each request to a ProtocolDelegate and turning
 * its results into abstract hooks that subclasses implement. setControllerBean must be called
 * before anything else, because it stores the ControllerBean and builds the delegate. Events from
 * the delegate arrive through four listener fields and are forwarded to the matching abstract
 * methods. The shared state (lastActiveTime, cachedDpValue, packetMaxSize, sendingIotData and
 * deviceState) is updated both by these callbacks and by the public calls.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleIoTChannelListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
import com.tuya.smart.android.ble.connect.api.OnBleConnectStatusChangeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the reaction to each outcome through the abstract on... methods. The delegate
 * calls them on whatever thread it reports on, since this class only forwards.
 */
public abstract class BleDeviceController2 implements DeviceController, Handler.Callback {

    public static final String TAG = "tyble_BleDeviceController";
    public ProtocolDelegate controller;
    public ControllerBean controllerBean;


    /**
     * Bound to the main looper with this class as its Handler.Callback. It is declared before
     * dpCache because field initializers run in textual order, so dpCache receives this handler
     * and not null.
     */
    public SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * Milliseconds since the epoch of the last connect attempt, connect result or dp publish.
     * activeValue returns it so callers can see how recently this device was used.
     */
    public long lastActiveTime = 0;

    //设备状态管理
    public DeviceState deviceState = new DeviceState();

    public static final String KEY_TOKEN = "token";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_MAC = "mac";
    public static final String KEY_REGION = "region";
    public static final String KEY_ENV = "env";

    public static final String KEY_PACKET_MAX_SIZE = "packetMaxSize";

    public ConfigTokenService configTokenService = new ConfigTokenService();

    /**
     * Starts at -1, is reset to -1 by connect, and is set only by a device request with index 2.
     * The same value is also pushed into dpCache.
     */
    public int cachedDpValue = -1;//被激活的dp

    /**
     * Stays -1 until the device sends IoT channel data (request index 6) while an
     * iotChannelListener is set. Until then startIotDataTransfer rejects every transfer.
     */
    public int packetMaxSize = -1;

    /**
     * Allows only one IoT transfer in flight. It is claimed with compareAndSet and cleared on
     * every exit path after that, including both delegate callbacks.
     */
    public final AtomicBoolean sendingIotData = new AtomicBoolean(false);

    //dp点缓存
    public DpCacheManager dpCache = new DpCacheManager(handler);

    /**
     * Set through setIotChannelListener, which ignores null, so once set it cannot be cleared
     * there.
     */
    public OnBleIoTChannelListener iotChannelListener;

    //连接状态监听
    public final OnBleConnectStatusChangeListener connectStatusListener = new OnBleConnectStatusChangeListener() {
        @Override
        public void onStatusChanged(String s, String status) {
            // Logs the new status and passes the device id and status on unchanged to
            // onConnectStatusChanged.
            L.i(TAG, "onBleConnectStatusChangeListener state:" + status);
            onConnectStatusChanged(s, status);
        }
    };

    //dp点变化监听
    public final DpsReceiveListener dpsReceiveListener = new DpsReceiveListener() {
        @Override
        public void onDpsReceived(BleDpsData bleDpsData) {
            L.d(TAG, "onBleDpsReceiveListener dps:" + JSON.toJSONString(bleDpsData));
            // The dps object is serialized to JSON only for the debug log. The same object is then
            // given to the subclass hook.
            BleDeviceController2.this.onDpsReceived(bleDpsData);
        }
    };

    //设备请求监听
    public final DeviceRequestListener deviceRequestListener = new DeviceRequestListener() {
        @Override
        public void onDeviceRequest(BusinessResult businessResult) {
            L.d(TAG, "onBleDeviceRequestListener dps:" + JSON.toJSONString(businessResult));
            // Indexes 2 and 6 are handled here. Every other index goes to the subclass through
            // onDeviceRequest.
            switch (businessResult.getIndex()) {
                // request carrying the activated dp value
                case 2:
                    try {
                        // String.valueOf turns a null result into "null", which fails to parse. On
                        // any parse failure the exception is caught and both cachedDpValue and
                        // dpCache keep their previous values.
                        cachedDpValue = Integer.parseInt(String.valueOf(businessResult.getResult()));
                        dpCache.setNetStatus(cachedDpValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // data received over the IoT channel
                case 6:
                    if (businessResult.getExtra() instanceof DevIotDataBean) {
                        // With no listener, the packet size carried by this request is dropped as
                        // well, so packetMaxSize keeps its old value.
                        if (iotChannelListener == null) {
                            break;
                        }
                        DevIotDataBean devIotDataBean = (DevIotDataBean) businessResult.getExtra();
                        // The packet size reported by the device is remembered here so later
                        // startIotDataTransfer calls can stamp it onto outgoing data.
                        packetMaxSize = devIotDataBean.getPacketMaxSize();
                        iotChannelListener.onReceive(getDeviceId(), devIotDataBean);
                    }

                    break;
                default:
                    BleDeviceController2.this.onDeviceRequest(businessResult);
                    break;
            }
        }
    };

    //配网状态监听
    public final MultiModeDevStatusListener multiModeStatusListener = new MultiModeDevStatusListener() {
        @Override
        public void onActivatorStatusChanged(int type) {
            L.d(TAG, "onActivatorStatusListener type:" + type);
            // The receipt is acknowledged to the device with the ack id held in deviceState before
            // the subclass sees the status change.
            controller.sendReceiveAck(deviceState.getAckId());
            BleDeviceController2.this.onActivatorStatusChanged(type);
        }
    };

    public abstract void onConnectStatusChanged(String deviceId, String state);

    public abstract void onPairError(int code, String message);

    public abstract void onDeviceInfoFetched(DeviceInfo info);


    public abstract void onConnectError(int code, String message);

    public abstract void onConnectSuccess(String data);


    public abstract void onDpsReceived(BleDpsData dpsData);

    public abstract void onFetchInfoError(int code, String message);

    public abstract void onDeviceRequest(BusinessResult businessResult);

    public abstract void onActivatorStatusChanged(int status);


    public abstract void onPairSuccess(PairRep pairRep);

    /**
     * Called from setControllerBean. On the first call it picks a delegate from deviceType and
     * registers the four listeners. On later calls it keeps the existing delegate and only
     * replaces its connect option, so a changed deviceType does not switch the delegate, and the
     * listeners are not registered twice.
     */
    private void createController() {
        if (controller != null) {
            controller.updateConnectOption(new ConnectOption(controllerBean.address, controllerBean.autoConnect));
            return;
        }
        // Type 100 selects P1NormalDelegate, 102 selects P1SecurityDelegate, and 400, 403 or 404
        // select P4SecurityProtocolDelegate. Any other value falls back to BleConnectController.
        switch (controllerBean.deviceType) {
            case 100:
                controller = new P1NormalDelegate(new ConnectOption(controllerBean.address, controllerBean.autoConnect));
                break;
            case 102:
                controller = new P1SecurityDelegate(new ConnectOption(controllerBean.address, controllerBean.autoConnect));
                break;
            case 400:
            case 403:
            case 404:
                controller = new P4SecurityProtocolDelegate(new ConnectOption(controllerBean.address, controllerBean.autoConnect));
                if (controller instanceof P4SecurityProtocolDelegate) {
                    ((P4SecurityProtocolDelegate) controller).setDelegateCallCotroller(new P4SecurityProtocolDelegate.DeviceIdProvider() {
                        @Override
                        public String getDeviceId() {
                            return controllerBean.devId;
                        }
                    });
                }
                break;
            default:
                controller = new BleConnectController(new ConnectOption(controllerBean.address, controllerBean.autoConnect));
                break;
        }
        // All four listeners are registered only when a new delegate is built, which is what
        // routes delegate events into the on... hooks.
        controller.registerConnectStatusListener(connectStatusListener);
        controller.registerDpsReceiveListener(dpsReceiveListener);
        controller.registerDeviceRequestListener(deviceRequestListener);
        controller.registerMultiModeDevStatusListener(multiModeStatusListener);
    }

    @Override
    public long activeValue() {
        return lastActiveTime;
    }


    @Override
    public void stopConfig() {

    }

    public void connect() {

        // The timestamp is taken at the start of the attempt and again in each callback. Clearing
        // cachedDpValue drops any activated dp from an earlier session.
        lastActiveTime = System.currentTimeMillis();
        cachedDpValue = -1;
        // The result arrives asynchronously and goes to onConnectError or onConnectSuccess. It
        // fails with a NullPointerException if setControllerBean has not created the controller
        // yet.
        controller.startConnectAction(new ActionResponse<String>() {
            @Override
            public void onError(int code, String msg) {
                L.d(TAG, "startConnectAction connectDevice onError code:" + code + ", msg:" + msg);
                lastActiveTime = System.currentTimeMillis();
                onConnectError(code, msg);
            }

            @Override
            public void onSuccess(String data) {
                L.d(TAG, "startConnectAction connectDevice onSuccess data:" + data);
                lastActiveTime = System.currentTimeMillis();
                onConnectSuccess(data);
            }
        });
    }

    @Override
    public void connectOrRegisterDevice() {

    }

    public void disconnect() {
        controller.disconnectBleConnectAction();
    }

    @Override
    public BLEDpResponseBean getAllDpBLEDpResponseBean() {
        return this.dpCache.getAllDpResponse();
    }


    @Override
    public String getDeviceId() {
        return controllerBean.devId;
    }

    @Override
    public String getDeviceUuid() {
        return controllerBean.uuid;
    }

    @Override
    public int getDeviceType() {
        return controllerBean.deviceType;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void publishTransferData(byte[] data, final IResultCallback result) {
        // Null or empty data is rejected locally with an "error" code and never reaches the
        // delegate. The callback is optional.
        if (data == null || data.length == 0) {
            if (result != null) {
                result.onError("error", "data is empty");
            }
            return;
        }
        controller.publishTransferData(data, result);
    }

    public void unbindDevice(final ActionResponse<Boolean> response) {
        // The unbind goes ahead only when the device is not pairing, configuring or activating.
        // Otherwise response gets the busy error DEVICE_ACTIVATING.
        if (!deviceState.isPairing() && !deviceState.isConfiguring() && !deviceState.isActivating()) {
            controller.unbindDevice(response);
        } else if (response != null) {
            response.onError(205216, "DEVICE_ACTIVATING");
        }
    }

    @Override
    public void registerBleConfigListener(BleConfigListener listener) {

    }

    @Override
    public void registerTransferListener(OnBleDataTransferListener listener) {
        controller.registerTransferListener(listener);
    }

    @Override
    public int requestRssi(final BleRssiListener listener) {
        return controller.requestRssi(listener);
    }

    @Override
    public void setControllerBean(ControllerBean controllerBean) {
        this.controllerBean = controllerBean;
        // Replacing the bean also creates or reconfigures the delegate, using the new bean's
        // address and autoConnect flag.
        createController();
    }

    @Override
    public void setInfo(boolean isZigbee, boolean isBind, String meshId, int pv, String cid, String address, String uuid, String productId, String ctrlKey, boolean isbleOTA, boolean isNeedConfirm, Map<String, Object> response) {

    }

    @Override
    public void startDataChannel(DataChannelListener listener) {
        controller.startDataChannel(listener);
    }

    @Override
    public void startDataChannel(String devId, int channel, DataChannelListener listener) {
        controller.startDataChannel(devId, channel, listener);
    }

    @Override
    public void startIotDataTransfer(DevIotDataBean devIotDataBean, final OnBleSendChannelListener listener) {
        // If a transfer is already in flight, the listener gets failure 205114 at once and the
        // flag stays owned by the running transfer.
        if (!sendingIotData.compareAndSet(false, true)) {
            if (listener != null) {
                listener.onFailure(205114, "CODE_SDK_IOT_CHANNEL_SENDING_DATA_MSG");
            }
            return;
        }
        // The flag was just claimed, so it must be released here before returning. Otherwise every
        // later transfer would be refused as busy.
        if (packetMaxSize <= 0) {
            sendingIotData.set(false);
            if (listener != null) {
                listener.onFailure(205115, "CODE_SDK_IOT_CHANNEL_PARAM_ERROR_MSG");
            }
            return;
        }

        // This mutates the caller's bean to carry the size the device last reported, for example
        // 20 when the device announced 20.
        devIotDataBean.setPacketMaxSize(packetMaxSize);
        controller.startIotDataTransfer(devIotDataBean, new ActionResponse<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                sendingIotData.set(false);
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(Boolean data) {
                // The flag is released before the listener runs, so a listener may start the next
                // transfer from inside its callback. A false result is reported as failure 205113.
                sendingIotData.set(false);
                if (listener != null) {
                    if (data) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(205113, "CODE_SDK_IOT_CHANNEL_SEND_ERROR_MSG");
                    }
                }
            }
        });
    }

    @Override
    public void stopDataChannel() {
        controller.stopDataChannel();
    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener listener) {
        controller.unregisterTransferListener(listener);
    }

    @Override
    public void updateControllerBean(ControllerBean controllerBean) {
        // The current bean, the incoming bean and the incoming bean's updateFields list are passed
        // to WiFiDevInfoConverter. createController is not called, so the delegate's connect
        // option is left as it was.
        WiFiDevInfoConverter.update(this.controllerBean, controllerBean, controllerBean.updateFields);
    }

    @Override
    public void uploadCache() {
        dpCache.uploadCache();
    }

    public void resetDevice(final ActionResponse<Boolean> response) {
        // This is the same busy rule as unbindDevice. While a pairing, configuring or activating
        // step runs, the reset is dropped and response gets the busy error DEVICE_ACTIVATING.
        if (deviceState.isPairing() || deviceState.isConfiguring() || deviceState.isActivating()) {
            if (response != null) {
                response.onError(205216, "DEVICE_ACTIVATING");
            }
            return;
        }

        controller.resetDevice(response);
    }

    public void syncAllDps() {
        // The outcome is only logged. Any dps the device returns are expected to arrive through
        // dpsReceiveListener.
        controller.syncDeviceAllDps(new ActionResponse<String>() {
            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "syncDeviceAllDps: code:" + code + ", msg:" + msg);
            }

            @Override
            public void onSuccess(String data) {
                L.d(TAG, "syncDeviceAllDps:, data = " + data);
            }
        });
    }

    public void pairDevice(final PairParam pairParam) {
        final ActionResponse<PairRep> response = new ActionResponse<PairRep>() {
            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "pairDevice bind fail, code:" + code + ", msg:" + msg);
                onPairError(code, msg);
            }

            @Override
            public void onSuccess(PairRep data) {
                L.d(TAG, "pairDevice onSuccess data:" + JSON.toJSONString(data));
                onPairSuccess(data);
            }
        };
        // Both outcomes are logged and forwarded to onPairError or onPairSuccess. pairParam is
        // passed through unchecked.
        controller.pairDevice(pairParam, response);
    }

    public boolean isBleConnected() {
        // Returns true only when the delegate reports physical link status 2. Every other value
        // counts as not connected.
        return controller.getBlePhyConnectStatus() == 2;
    }

    public void activateZigBee(final Map<String, Object> response, final ActionResponse<Boolean> responseActionResponse) {
        controller.sendZigBeeActivateInfo(response, responseActionResponse);
    }

    public void sendWifiConfig(final Map<String, Object> response, final ActionResponse<Boolean> responseActionResponse) {

        // Each of ssid, pwd, region and env must be present and non-null. The first one missing
        // ends the call with 205202 before anything is sent.
        if (!response.containsKey(KEY_SSID) || response.get(KEY_SSID) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!response.containsKey(KEY_PWD) || response.get(KEY_PWD) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!response.containsKey(KEY_REGION) || response.get(KEY_REGION) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!response.containsKey(KEY_ENV) || response.get(KEY_ENV) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        // Values may be of any type and are flattened with toString. For example, an Integer
        // region 1 is sent as "1".
        Map<String, String> configParams = new HashMap<>();
        configParams.put(KEY_SSID, response.get(KEY_SSID).toString());
        configParams.put(KEY_PWD, response.get(KEY_PWD).toString());
        configParams.put(KEY_REGION, response.get(KEY_REGION).toString());
        configParams.put(KEY_ENV, response.get(KEY_ENV).toString());

        controller.sendWifiInfo(configParams, responseActionResponse);

    }

    public void fetchWifiDevInfo(final ActionResponse<WiFiDevInfo> response) {
        controller.fetchWifiDevInfoRet(response);
    }

    public void setIotChannelListener(OnBleIoTChannelListener listener) {
        if (listener != null) {
            iotChannelListener = listener;
        }
    }

    /**
     * packetMaxSize must pass WiFiDevInfoConverter.isValid and parse to a positive int, or 205202
     * is reported. A value of "0" parses but still fails the positive check.
     */
    public void activateDeviceWithMaxSize(final Map<String, Object> response, final ActionResponse<Boolean> responseActionResponse) {


        int maxSize;
        Object packetMaxSizeValue = response.get(KEY_PACKET_MAX_SIZE);
        if (WiFiDevInfoConverter.isValid(packetMaxSizeValue)) {
            maxSize = Integer.parseInt(packetMaxSizeValue.toString());
        } else {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (maxSize <= 0) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }
        // The key is removed from the caller's own map, so the remaining entries are sent and the
        // size travels as a separate argument.
        response.remove(KEY_PACKET_MAX_SIZE);
        controller.sendActivatedInfo(response, maxSize, responseActionResponse);
    }

    public void activateDevice(final Map<String, Object> response, final ActionResponse<Boolean> responseActionResponse) {

        // token, ssid and pwd are required and checked in that order, each failing with 205202.
        // mac is optional and is added only when present and non-null.
        if (!response.containsKey(KEY_TOKEN) || response.get(KEY_TOKEN) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!response.containsKey(KEY_SSID) || response.get(KEY_SSID) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!response.containsKey(KEY_PWD) || response.get(KEY_PWD) == null) {
            if (responseActionResponse != null) {
                responseActionResponse.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        Map<String, String> configParams = new HashMap<>();
        configParams.put(KEY_TOKEN, response.get(KEY_TOKEN).toString());
        configParams.put(KEY_SSID, response.get(KEY_SSID).toString());
        configParams.put(KEY_PWD, response.get(KEY_PWD).toString());
        if (response.containsKey(KEY_MAC) && response.get(KEY_MAC) != null) {
            configParams.put(KEY_MAC, response.get(KEY_MAC).toString());
        }

        controller.sendActivateInfo(configParams, responseActionResponse);
    }

    public void fetchDeviceInfo(final String token) {
        // The raw security key is set only when the delegate needs a cloud auth key and the device
        // is configuring or pairing. The token argument is used only for this step.
        if (controller.needCloudAuthKey()) {
            if (deviceState.isConfiguring() || deviceState.isPairing()) {
                controller.setSecurityRawKey(controllerBean.loginKey, controllerBean.serverAuthKey, token);
            }
        }
        final DeviceInfoParam info = new DeviceInfoParam();
        // The token sent with the request comes from deviceState, not from the method argument.
        info.token = deviceState.getToken();
        info.uuid = controllerBean.uuid;
        controller.fetchDeviceInfoRet(info, new ActionResponse<DeviceInfo>() {
            @Override
            public void onError(int code, String msg) {
                L.d(TAG, "fetchDeviceInfoRet onError code:" + code + ", msg:" + msg);
                onFetchInfoError(code, msg);
            }

            @Override
            public void onSuccess(DeviceInfo data) {
                L.d(TAG, "fetchDeviceInfoRet onSuccess data:" + JSON.toJSONString(data));
                onDeviceInfoFetched(data);
            }
        });
    }

    public void sendDps(String devId, String dps, ActionResponse<Boolean> booleanActionResponse) {
        DpPublishRequest.DpList dpList = DpPublishRequest.build(devId, dps);
        // A dp list missing its devId or dps, or with no dp ids, is logged, written to the BLE log
        // under the device address, and answered with 205223 without contacting the device.
        if (dpList.dpIds == null || dpList.devId == null || dpList.dps == null || dpList.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            reportPublishError("[publish]no dps or dps is invalid");
            if (booleanActionResponse != null) {
                booleanActionResponse.onError(205223, "DPS_INVALID");
            }
            return;
        }
        controller.publishDps(dpList, booleanActionResponse);
        // The activity time is set once the publish has been handed to the delegate, without
        // waiting for its result.
        lastActiveTime = System.currentTimeMillis();
    }

    public void reportPublishError(String message) {
        LogCenter.INSTANCE.writeBleLog(controllerBean.address, message);
    }

    public void queryDps(List<String> ids, ActionResponse<Boolean> booleanActionResponse) {
        List<Integer> result = new ArrayList<>();
        if (ids != null && ids.size() > 0) {
            try {
                // Parsing stops at the first id that is not a number and the exception is
                // swallowed. For example, ["1","x","3"] queries only [1].
                for (String id : ids) {
                    result.add(Integer.valueOf(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DpPublishRequest.DpQuery dpQuery = new DpPublishRequest.DpQuery();
        dpQuery.dpIds = result;
        // A null, empty or wholly invalid id list still sends a query, with an empty dpIds list.
        controller.queryDps(dpQuery, booleanActionResponse);
    }

    public void activateZigBeeOld(final ActionResponse<Boolean> responseActionResponse) {
        controller.sendZigBeeOldActivate(responseActionResponse);
    }

    public void applyDeviceInfo(DeviceInfo info) {
        // Copies the fields fetched from the device into the shared bean in place. The bean is not
        // replaced, so holders of the same ControllerBean see the new values.
        controllerBean.dv = info.deviceVersion;
        controllerBean.pv = info.protocolVersion;
        controllerBean.authKey = info.authKey;
        controllerBean.oldDevId = info.oldDevId;
        controllerBean.mv = info.mcuVersion;
        controllerBean.newAuthKey = info.newAuthKey;
        controllerBean.needBeaconKey = info.needBeaconKey;
        controllerBean.plugPlayFlag = info.plugPlayFlag;
        controllerBean.zigbeeMac = info.zigbeeMac;
        controllerBean.deviceCapability = info.deviceCapability;
        controllerBean.otaChannelList = info.otaChannelList;
    }

}
