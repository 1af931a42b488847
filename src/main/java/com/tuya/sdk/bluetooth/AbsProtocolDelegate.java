/*
 * Base class for one device's Bluetooth LE protocol handler. Each asynchronous operation stores
 * its caller's response and, for most operations, posts a delayed timeout message to a main-looper
 * Handler. Subclasses report outcomes through the superXxxSuccess/superXxxError and onXxx methods,
 * which cancel that timeout and then invoke the stored response. If the timeout fires first,
 * handleMessage routes it to the matching error method. Key material collected from pairing and
 * device-info replies is kept in securityRaw for subclasses to use.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.WiFiDevInfoRep;
import com.tuya.sdk.ble.service.exception.BleConnectionException;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DataCustomChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.api.ConnectResponse;
import com.tuya.smart.android.ble.connect.api.INotifyDelegate;
import com.tuya.smart.android.ble.connect.api.OnBleConnectStatusChangeListener;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own Handler.Callback so expired timeouts come back into handleMessage. It also
 * receives connect results from BleDeviceManager, because startConnectAction passes this as the
 * ConnectResponse.
 */
public abstract class AbsProtocolDelegate implements ProtocolDelegate, Handler.Callback,
        ConnectResponse, INotifyDelegate, OnBleConnectStatusChangeListener {

    public static final String TAG = "tyble_AbsProtocolDelegate";

    /**
     * 15000 ms. onOtaPercentUpdate re-arms it on every update, so it limits the gap between OTA
     * steps rather than the total OTA time.
     */
    public static final long TIME_OTA_STEP_TIMEOUT = 15 * 1000;

    /**
     * 10000 ms window for device-info, Wi-Fi info, activation and ZigBee activation replies.
     */
    public static final long TIME_DEFAULT_CALLBACK_TIMEOUT = 10 * 1000;

    /**
     * Keys looked up in the maps passed to sendActivateInfo and sendWifiInfo.
     */
    public static final String PARAM_MAC = "mac";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_SSID = "ssid";
    public static final String PARAM_PWD = "pwd";

    //========================消息id========================
    public static final int WHAT_DEVICE_INFO_TIMEOUT = 100;
    /**
     * Each operation has its own what value, so removeMessages(what) cancels only that operation's
     * pending timeout.
     */
    public static final int WHAT_DEVICE_PAIR_TIMEOUT = 101;
    public static final int WHAT_OTA_PER_STEP_TIMEOUT = 102;
    public static final int WHAT_DATA_CHANNEL_V4_TIMEOUT = 103;
    public static final int WHAT_WIFI_DEVICE_INFO_TIMEOUT = 104;
    public static final int WHAT_SEND_ACTIVATE_INFO_TIMEOUT = 105;
    public static final int WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT = 107;
    public static final int WHAT_SEND_ZIG_BEE_ACTIVATE_INFO_TIMEOUT = 108;
    public static final int WHAT_SEND_ZIG_BEE_OLD_ACTIVATE_TIMEOUT = 109;
    public static final int WHAT_SEND_IOT_DATA_TIMEOUT = 110;

    /**
     * Holds local, session, device and auth keys plus devId, pairToken and srand.
     * setSecurityRawKey, pairDevice, fetchDeviceInfoRet and superFetchDeviceInfoRetSuccess all
     * fill it in.
     */
    public SecurityParams securityRaw;
    public static final long CONNECT_TIME_OUT = 40 * 1000;

    /**
     * 30000 ms, longer than the default window, used only for pairDevice.
     */
    public static final long TIME_DEVICE_PAIR_TIMEOUT = 30 * 1000;

    /**
     * Bound to the main looper, so timeout handling runs on the main thread whatever thread armed
     * it.
     */
    public Handler mHandler;

    public ConnectOption mConnectOpt;
    /**
     * One pending response per operation. A second call before the first finishes overwrites the
     * field, so only the latest caller is answered.
     */
    public ActionResponse<String> connectActionResponse;
    public ActionResponse<PairRep> pairRepActionResponse;
    public ActionResponse<DeviceInfo> deviceInfoRepActionResponse;
    public ActionResponse<WiFiDevInfo> wiFiDevInfoActionResponse;
    public ActionResponse<Boolean> sendActivateInfoResponse;
    public ActionResponse<Boolean> sendActivatedInfoResponse;
    public ActionResponse<Boolean> sendZigBeeActivateInfoResponse;
    public ActionResponse<Boolean> sendZigBeeOldActivateResponse;
    public ActionResponse<Boolean> sendIOTInfoResponse;
    public DataChannelListener mDataChannelListener;

    public DeviceRequestListener onBleDeviceRequestListener;
    public MultiModeDevStatusListener onMultiModeDevStatusListener;
    public DpsReceiveListener onBleDpsReceiveListener;

    public OtaActionResponse actionOtaResponse;
    public OnBleConnectStatusChangeListener onBleConnectStatusChangeListener;

    /**
     * A copy-on-write list, so register and unregister calls can run while
     * notifyDataTransferReport is delivering.
     */
    public final List<OnBleDataTransferListener> transferListenerList = new CopyOnWriteArrayList<>();
    public String mMac = "";
    public OtaParam mBleOtaParam;

    /**
     * Usable payload per write. The default of 20 is the 23-byte default ATT MTU minus the 3-byte
     * header. onConnectSuccess replaces it.
     */
    public int mGattMTU = 20;

    /**
     * connectOption must be non-null, because macAddress is read from it right after it is stored.
     */
    public AbsProtocolDelegate(ConnectOption connectOption) {
        super();
        updateConnectOption(connectOption);
        mMac = connectOption.macAddress;
        mHandler = new Handler(Looper.getMainLooper(), this);
        securityRaw = new SecurityParams();
    }

    // 对于添加的请求，自动处理请求未完成时，异常抛出异常结果
    public void addXRequest(XRequest request) {
        // Defaults are applied only when no service UUID is set. In that case the characteristic
        // UUID is overwritten too, even if one was already given.
        if (request.getServiceUuid() == null) {
            request.setServiceUuid(BleUuids.SERVICE_UUID);
            request.setCharacterUuid(BleUuids.CHARACTERISTIC_UUID);
        }
        // The target MAC is always forced to this delegate's device, whatever the request carried.
        request.setMac(mMac);

        // 2 = connected
        if (BleDeviceManager.getInstance().getConnectStatus(mMac) == 2) {
            BleDeviceManager.getInstance().addRequest(request);
        } else {
            // When not connected, the request is never queued and its error callback fires at
            // once.
            request.deliverError(new BleConnectionException("connect break."));
        }
    }

    @Override
    public void setSecurityRawKey(String key, String sessionKey, String deviceKey) {
        securityRaw.sessionKey = sessionKey;
        securityRaw.deviceKey = deviceKey;
        securityRaw.localKey = key;
    }

    @Override
    public void setSecurityRawKey(String key) {
        securityRaw.localKey = key;
    }

    @Override
    public void updateConnectOption(ConnectOption opt) {
        mConnectOpt = opt;
    }

    @Override
    public void startConnectAction(ActionResponse<String> response) {
        L.d(TAG, "startConnectAction() called.");
        // The response is stored before connecting so that onConnectSuccess and onConnectError can
        // reach it.
        connectActionResponse = response;
        BleDeviceManager.getInstance().connectBleDevice(assembleConnectBuilder(), this);
    }

    // 暴露给子类实现连接参数
    public abstract ConnectBuilder assembleConnectBuilder();

    @Override
    public boolean needCloudAuthKey() {
        // By default no cloud auth key is needed; subclasses may override.
        return false;
    }

    @Override
    public void disconnectBleConnectAction() {
        L.i(TAG, "disconnectBleConnectAction: ");
        BleDeviceManager.getInstance().disconnectBleDevice(mMac);
    }

    @Override
    public int getBlePhyConnectStatus() {
        // Returns the raw status code from BleDeviceManager; addXRequest treats 2 as connected.
        return BleDeviceManager.getInstance().getConnectStatus(mMac);
    }

    // 默认不支持 dps数据上报
    @Override
    public void queryDps(DpPublishRequest.DpQuery dpQuery, ActionResponse<Boolean> response) {
        if (null != response) {
            // 205201 FUNCTION_NOT_SUPPORT is the base-class answer for features a subclass does
            // not implement.
            response.onError(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void fetchWifiDevInfoRet(ActionResponse<WiFiDevInfo> response) {
        L.i(TAG, "fetchWifiDevInfoRet called.");
        wiFiDevInfoActionResponse = response;
        // Arms a 10 s timeout only. A subclass must end the wait with
        // superFetchWifiDevInfoRetSuccess or superFetchWifiDeviceInfoRetError, or the timeout
        // reports 205220.
        mHandler.sendEmptyMessageDelayed(WHAT_WIFI_DEVICE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    @Override
    public void startDataChannel(DataChannelListener dataChannelListener) {
        if (dataChannelListener != null) {
            dataChannelListener.onFail(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void publishTransferData(byte[] bytes, IResultCallback callback) {
        if (callback != null) {
            // IResultCallback takes a string code, so 205201 is passed as "205201".
            callback.onError(String.valueOf(205201), "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void stopDataChannel() {
    }

    @Override
    public int requestRssi(BleRssiListener rssiListener) {
        // The RSSI read is asynchronous, so the returned 0 says nothing about the result. The
        // listener receives success only when code is 0.
        BleClientManager.getInstance().getClient().readRssi(mMac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                if (rssiListener != null) {
                    rssiListener.onResult(code == 0, data);
                }
            }
        });
        return 0;
    }

    @Override
    public void startIotDataTransfer(DevIotDataBean devIotDataBean, ActionResponse<Boolean> response) {
        // Only stores the response; no timeout is armed here.
        this.sendIOTInfoResponse = response;
    }

    @Override
    public void sendActivateInfo(Map<String, String> deviceInfo, ActionResponse<Boolean> response) {
        // Required keys are checked in the order token, ssid, pwd. The first missing one reports
        // 205202 and returns before the response is stored or a timeout is armed. containsKey
        // checks presence only, so an empty value passes.
        if (!deviceInfo.containsKey(PARAM_TOKEN)) {
            L.d(TAG, "[sendActivateInfo] token is empty.");
            if (response != null) {
                response.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!deviceInfo.containsKey(PARAM_SSID)) {
            L.d(TAG, "[sendActivateInfo] ssid is empty.");
            if (response != null) {
                response.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!deviceInfo.containsKey(PARAM_PWD)) {
            L.d(TAG, "[sendActivateInfo] pwd is empty.");
            if (response != null) {
                response.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        // A present but empty mac entry is removed from the caller's own map, so the map passed in
        // must be mutable.
        if (deviceInfo.containsKey(PARAM_MAC)
                && TextUtils.isEmpty(deviceInfo.get(PARAM_MAC))) {
            deviceInfo.remove(PARAM_MAC);
        }

        // The response is stored and the timeout armed only after every check has passed.
        sendActivateInfoResponse = response;
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_ACTIVATE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    @Override
    public void sendWifiInfo(Map<String, String> deviceInfo, ActionResponse<Boolean> response) {
        // Only validates ssid and pwd and reports 205202 for a missing key. With valid input this
        // base method does nothing further.
        if (!deviceInfo.containsKey(PARAM_SSID)) {
            L.d(TAG, "[sendActivateInfo] ssid is empty.");
            if (response != null) {
                response.onError(205202, "PARAM_ERROR");
            }
            return;
        }

        if (!deviceInfo.containsKey(PARAM_PWD)) {
            L.d(TAG, "[sendActivateInfo] pwd is empty.");
            if (response != null) {
                response.onError(205202, "PARAM_ERROR");
            }
        }
    }

    @Override
    public void sendActivatedInfo(Map<String, Object> deviceInfo, int i, ActionResponse<Boolean> response) {
        // Stores the response only, with no timeout armed here.
        sendActivatedInfoResponse = response;
    }

    @Override
    public void sendZigBeeActivateInfo(Map<String, Object> deviceInfo, ActionResponse<Boolean> response) {
        // Stores the response and arms the 10 s timeout; the reply must arrive through
        // superSendZigBeeActivateInfoSuccess or superSendZigBeeActivateInfoError.
        sendZigBeeActivateInfoResponse = response;
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_ZIG_BEE_ACTIVATE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    @Override
    public void sendZigBeeOldActivate(ActionResponse<Boolean> response) {
        sendZigBeeOldActivateResponse = response;
        mHandler.sendEmptyMessageDelayed(WHAT_SEND_ZIG_BEE_OLD_ACTIVATE_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    @Override
    public void sendReceiveAck(boolean receiveSuc) {
    }

    @Override
    public void otaDevice(OtaParam param, OtaActionResponse actionOtaResponse) {
        // Stores the parameters and arms the first step timeout. It then calls onOtaReady(-1) at
        // once, so the caller's onReady receives -1 before any progress.
        this.mBleOtaParam = param;
        this.actionOtaResponse = actionOtaResponse;
        mHandler.sendEmptyMessageDelayed(WHAT_OTA_PER_STEP_TIMEOUT, TIME_OTA_STEP_TIMEOUT);
        onOtaReady(-1);
    }

    @Override
    public void pairDevice(PairParam pairParam, ActionResponse<PairRep> pairRepActionResponse) {
        // Copies the pairing identity into securityRaw so subclasses can build the pair request
        // from it, then arms the 30 s timeout.
        securityRaw.devId = pairParam.deviceId;
        securityRaw.pairToken = pairParam.pairToken;
        securityRaw.localKey = pairParam.localKey;
        this.pairRepActionResponse = pairRepActionResponse;
        // 超时场景
        mHandler.sendEmptyMessageDelayed(WHAT_DEVICE_PAIR_TIMEOUT, TIME_DEVICE_PAIR_TIMEOUT);
    }

    @Override
    public void registerTransferListener(OnBleDataTransferListener listener) {
        // A null listener is ignored and duplicates are rejected, so each listener receives each
        // report once.
        if (listener != null) {
            if (!transferListenerList.contains(listener)) {
                transferListenerList.add(listener);
            }
        }
    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener listener) {
        if (listener != null) {
            transferListenerList.remove(listener);
        }
    }

    @Override
    public void registerDeviceRequestListener(DeviceRequestListener listener) {
        this.onBleDeviceRequestListener = listener;
    }

    @Override
    public void registerMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
        this.onMultiModeDevStatusListener = listener;
    }

    @Override
    public void registerDpsReceiveListener(DpsReceiveListener dpsReceiveListener) {
        this.onBleDpsReceiveListener = dpsReceiveListener;
    }

    /**
     * Stores the listener that the onDataChannel* methods report to. They set it back to null when
     * they finish.
     */
    public void setDataChannelListener(DataChannelListener dataChannelListener) {
        this.mDataChannelListener = dataChannelListener;
    }

    @Override
    public void fetchDeviceInfoRet(DeviceInfoParam deviceInfoParam, ActionResponse<DeviceInfo> response) {
        // Records devId in securityRaw before the reply arrives, then arms the 10 s timeout.
        L.i(TAG, "superFetchDeviceInfoRet: ");
        securityRaw.devId = deviceInfoParam.deviceId;
        deviceInfoRepActionResponse = response;
        mHandler.sendEmptyMessageDelayed(WHAT_DEVICE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    public void notifyDataTransferReport(byte[] bytes) {
        // A null or empty report is dropped without touching any listener.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        synchronized (transferListenerList) {
            L.d(TAG, "notifyDataTransferReport transferListenerList.size:" + transferListenerList.size());
            // Delivery runs over a snapshot, so a listener added during delivery does not receive
            // this report.
            ArrayList<OnBleDataTransferListener> arrayList = new ArrayList<>(transferListenerList);
            Iterator<OnBleDataTransferListener> itr = arrayList.iterator();
            while (itr.hasNext()) {
                itr.next().onReceive(bytes);
            }
        }
    }

    @Override
    public void registerConnectStatusListener(OnBleConnectStatusChangeListener listener) {
        onBleConnectStatusChangeListener = listener;
    }

    @Override
    public void onStatusChanged(String mac, String status) {
        L.d(TAG, "onStatusChanged() called with: mac = [" + mac + "], state = [" + status + "]");

        // Status changes are forwarded only to the single listener set by
        // registerConnectStatusListener.
        if (onBleConnectStatusChangeListener != null) {
            onBleConnectStatusChangeListener.onStatusChanged(mac, status);
        }
    }

    @Override
    public void onConnectSuccess(String uuid, int mtu) {
        L.d(TAG, "onConnectSuccess() called with: mac = [" + uuid + "]");
        // Subtracts the 3-byte ATT header; for example, a negotiated MTU of 247 leaves 244 bytes
        // per write.
        mGattMTU = mtu - 3;
        // The device is marked connected in ConnectStateStore before the caller's success callback
        // runs.
        ConnectStateStore.getInstance().markConnected(mMac);
        if (connectActionResponse != null) {
            connectActionResponse.onSuccess(uuid);
        }
    }

    @Override
    public void onConnectError(int code, String msg) {
        L.e(TAG, "onError() called with: code = [" + code + "], msg = [" + msg + "]");
        if (connectActionResponse != null) {
            connectActionResponse.onError(code, msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        L.d(TAG, "handleMessage() called with: msg = [" + msg.what + "]");
        switch (msg.what) {
            case WHAT_WIFI_DEVICE_INFO_TIMEOUT:
                // Wi-Fi info and the activation timeouts share 205220 WAIT_DEVICE_TIMEOUT, while
                // device info uses 205205 and pairing uses 205213.
                superFetchWifiDeviceInfoRetError(205220, "WAIT_DEVICE_TIMEOUT");
                break;
            case WHAT_DEVICE_INFO_TIMEOUT:
                superFetchDeviceInfoRetError(205205, "FETCH_DEVICE_INFO_TIMEOUT");
                break;
            case WHAT_DEVICE_PAIR_TIMEOUT:
                superPairDeviceError(205213, "DEVICE_PAIR_ERROR");
                break;
            case WHAT_OTA_PER_STEP_TIMEOUT:
                // An OTA step timeout goes through onOtaError, the same path as a device-reported
                // OTA failure.
                onOtaError(205215, "WHAT_OTA_PER_STEP_TIMEOUT");
                break;
            case WHAT_DATA_CHANNEL_V4_TIMEOUT:
                // Routes through onDataChannelError, which also clears the listener and resets
                // progress tracking.
                onDataChannelError(205107, "TIMEOUT");
                break;
            case WHAT_SEND_ACTIVATE_INFO_TIMEOUT:
                superSendActivateInfoError(205220, "WAIT_DEVICE_TIMEOUT");
                break;
            case WHAT_SEND_ZIG_BEE_ACTIVATE_INFO_TIMEOUT:
                superSendZigBeeActivateInfoError(205220, "WAIT_DEVICE_TIMEOUT");
                break;
            case WHAT_SEND_ZIG_BEE_OLD_ACTIVATE_TIMEOUT:
                superSendZigBeeOldActivateError(205220, "WAIT_DEVICE_TIMEOUT");
                break;
            case WHAT_SEND_IOT_DATA_TIMEOUT:
                superSendIOTInfoRetError(205112, "CODE_SDK_IOT_CHANNEL_TIMEOUT_ERROR_MSG");
                break;
            case WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT:
                superSendDeviceActivatedInfoRetError(205220, "WAIT_DEVICE_TIMEOUT");
                break;
            default:
                break;
        }

        return false;
    }

    public void superFetchWifiDeviceInfoRetError(int code, String msg) {
        L.e(TAG, "superFetchWifiDeviceInfoRetError() called with: code = [" + code + "], msg = [" + msg + "]");
        // Each success or error method cancels its timeout before calling back, so a late timeout
        // cannot report again after a real reply.
        mHandler.removeMessages(WHAT_WIFI_DEVICE_INFO_TIMEOUT);
        if (wiFiDevInfoActionResponse != null) {
            wiFiDevInfoActionResponse.onError(code, msg);
        }
    }

    public void superFetchWifiDevInfoRetSuccess(WiFiDevInfoRep rep) {
        // The raw reply is serialized with fastjson only for logging.
        L.i(TAG, "superFetchWifiDevInfoRetSuccess rep:" + JSONObject.toJSONString(rep));
        WiFiDevInfo wiFiDevInfo = new WiFiDevInfo();
        // Builds a fresh WiFiDevInfo from the reply rather than handing the protocol bean to the
        // caller.
        WiFiDevInfoConverter.convert(rep, wiFiDevInfo);
        mHandler.removeMessages(WHAT_WIFI_DEVICE_INFO_TIMEOUT);
        if (wiFiDevInfoActionResponse != null) {
            wiFiDevInfoActionResponse.onSuccess(wiFiDevInfo);
        }
    }

    public void superFetchDeviceInfoRetError(int code, String msg) {
        L.e(TAG, "superFetchDeviceInfoRetError() called with: code = [" + code + "], msg = [" + msg + "]");
        mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
        if (deviceInfoRepActionResponse != null) {
            deviceInfoRepActionResponse.onError(code, msg);
        }
    }

    public void superFetchDeviceInfoRetSuccess(DeviceInfoRep rep) {
        L.i(TAG, "superFetchDeviceInfoRetSuccess: rep " + rep);
        // Auth material from the device is saved into securityRaw before the caller is told, so
        // later steps such as pairing can use it.
        securityRaw.newAuthKey = rep.newAuthKey;
        securityRaw.srand = rep.srand;
        securityRaw.authKey = rep.authKey;

        // Copies the reply field by field into the public DeviceInfo returned to the caller.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceVersion = rep.deviceVersion;
        deviceInfo.protocolVersion = rep.protocolVersion;
        deviceInfo.flag = rep.flag;
        deviceInfo.isBind = rep.isBind;
        deviceInfo.newAuthKey = rep.newAuthKey;
        deviceInfo.hardwareVersion = rep.hardwareVersion;
        deviceInfo.authKey = rep.authKey;
        deviceInfo.devId = rep.devId;
        deviceInfo.mcuVersion = rep.mcuVersion;
        deviceInfo.mcuHardVersion = rep.mcuHardVersion;
        deviceInfo.needBeaconKey = rep.needBeaconKey;
        deviceInfo.plugPlayFlag = rep.plugPlayFlag;
        deviceInfo.zigbeeMac = rep.zigbeeMac;
        deviceInfo.deviceCapability = rep.deviceCapability;
        deviceInfo.otaChannelList = rep.otaChannelList;

        mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
        if (deviceInfoRepActionResponse != null) {
            deviceInfoRepActionResponse.onSuccess(deviceInfo);
        }
    }

    public void superPairDeviceSuccess(PairRep pairRep) {
        L.d(TAG, "superPairDeviceSuccess.");
        mHandler.removeMessages(WHAT_DEVICE_PAIR_TIMEOUT);
        if (pairRepActionResponse != null) {
            pairRepActionResponse.onSuccess(pairRep);
        }
    }

    public void superPairDeviceError(int code, String msg) {
        L.e(TAG, "superPairDeviceError() called with: code = [" + code + "], msg = [" + msg + "]");
        mHandler.removeMessages(WHAT_DEVICE_PAIR_TIMEOUT);
        if (pairRepActionResponse != null) {
            pairRepActionResponse.onError(code, msg);
        }
    }

    public void superSendDeviceActivatedInfoRetSuccess() {
        L.i(TAG, "superSendDeviceActivatedInfoRetSuccess");
        mHandler.removeMessages(WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT);
        if (sendActivatedInfoResponse != null) {
            sendActivatedInfoResponse.onSuccess(true);
        }
    }

    public void superSendDeviceActivatedInfoRetError(int code, String msg) {
        L.e(TAG, "superSendDeviceActivatedInfoRetError() called with: code = [" + code + "], msg = [" + msg + "]");
        mHandler.removeMessages(WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT);
        if (sendActivatedInfoResponse != null) {
            sendActivatedInfoResponse.onError(code, msg);
        }
    }

    public void superSendZigBeeActivateInfoSuccess(boolean status) {
        L.i(TAG, "superSendZigBeeActivateInfoSuccess status:" + status);
        mHandler.removeMessages(WHAT_SEND_ZIG_BEE_ACTIVATE_INFO_TIMEOUT);
        if (sendZigBeeActivateInfoResponse != null) {
            // The status is passed through as given, so a success callback can carry false.
            sendZigBeeActivateInfoResponse.onSuccess(status);
        }
    }

    public void superSendZigBeeActivateInfoError(int code, String msg) {
        L.i(TAG, "superSendZigBeeActivateInfoError code:" + code + ", msg:" + msg);
        mHandler.removeMessages(WHAT_SEND_ZIG_BEE_ACTIVATE_INFO_TIMEOUT);
        if (sendZigBeeActivateInfoResponse != null) {
            sendZigBeeActivateInfoResponse.onError(code, msg);
        }
    }

    public void superSendZigBeeOldActivateSuccess(boolean status) {
        L.i(TAG, "superSendZigBeeOldActivateSuccess status:" + status);
        mHandler.removeMessages(WHAT_SEND_ZIG_BEE_OLD_ACTIVATE_TIMEOUT);
        if (sendZigBeeOldActivateResponse != null) {
            sendZigBeeOldActivateResponse.onSuccess(status);
        }
    }

    public void superSendZigBeeOldActivateError(int code, String msg) {
        L.i(TAG, "superSendZigBeeOldActivateError code:" + code + ", msg:" + msg);
        mHandler.removeMessages(WHAT_SEND_ZIG_BEE_OLD_ACTIVATE_TIMEOUT);
        if (sendZigBeeOldActivateResponse != null) {
            sendZigBeeOldActivateResponse.onError(code, msg);
        }
    }

    public void superSendActivateInfoSuccess(boolean status) {
        L.i(TAG, "superSendActivateInfoSuccess status:" + status);
        mHandler.removeMessages(WHAT_SEND_ACTIVATE_INFO_TIMEOUT);
        if (sendActivateInfoResponse != null) {
            sendActivateInfoResponse.onSuccess(status);
        }
    }

    public void superSendActivateInfoError(int code, String msg) {
        L.i(TAG, "superSendActivateInfoError code:" + code + ", msg:" + msg);
        mHandler.removeMessages(WHAT_SEND_ACTIVATE_INFO_TIMEOUT);
        if (sendActivateInfoResponse != null) {
            sendActivateInfoResponse.onError(code, msg);
        }
    }

    public void superSendIOTInfoRetError(int code, String msg) {
        L.e(TAG, "superSendIOTInfoRetError() called with: code = [" + code + "], msg = [" + msg + "]");
        mHandler.removeMessages(WHAT_SEND_IOT_DATA_TIMEOUT);
        if (sendIOTInfoResponse != null) {
            sendIOTInfoResponse.onError(code, msg);
        }
    }

    public void superSendIOTInfoRetSuccess() {
        L.i(TAG, "superSendDeviceActivatedInfoRetSuccess");
        mHandler.removeMessages(WHAT_SEND_IOT_DATA_TIMEOUT);
        if (sendIOTInfoResponse != null) {
            sendIOTInfoResponse.onSuccess(true);
        }
    }

    /**
     * Builds a BleDpsData only when a dps listener is registered; otherwise the data point is
     * dropped.
     */
    public void superUploadBleDps(int protocolType, int version, int dpId, BLEDpResponseBean bleDp) {
        if (null != onBleDpsReceiveListener) {
            BleDpsData bleDpsData = new BleDpsData(protocolType, version, dpId, bleDp);
            onBleDpsReceiveListener.onReceive(bleDpsData);
        }
    }

    public void superUploadBleDps(int version, int dpId, BLEDpResponseBean bleDp) {
        // protocolType -1 marks callers that do not supply a protocol type.
        superUploadBleDps(-1, version, dpId, bleDp);
    }

    public void onDataChannelSuccess() {
        mHandler.removeMessages(WHAT_DATA_CHANNEL_V4_TIMEOUT);
        if (this.mDataChannelListener != null) {
            // A custom listener first receives the accumulated channelDataMap and then
            // onSuccess("").
            if (mDataChannelListener instanceof DataCustomChannelListener) {
                ((DataCustomChannelListener) mDataChannelListener).onDataFinish(channelDataMap);
            }
            this.mDataChannelListener.onSuccess("");
            // Clearing the listener makes later success or error calls no-ops until
            // setDataChannelListener is called again. Resetting lastProgress and
            // lastPercentTimills lets the next transfer's first progress through.
            this.mDataChannelListener = null;
            lastProgress = -1;
            lastPercentTimills = 0;
        }
    }

    public void onDataChannelError(int code, String msg) {
        L.d(TAG, "onDataChannelError,code:" + code + ",msg:" + msg);
        mHandler.removeMessages(WHAT_DATA_CHANNEL_V4_TIMEOUT);
        if (this.mDataChannelListener != null) {
            // On failure the custom listener receives no onDataFinish, only onFail.
            this.mDataChannelListener.onFail(code, msg);
            this.mDataChannelListener = null;
            lastProgress = -1;
            lastPercentTimills = 0;
        }
    }

    public void onDataChannelProgress(int progress) {
        L.d(TAG, "onDataChannelProgress progress:" + progress);
        // Throttles progress. An update is forwarded when progress rose by at least 1 since the
        // previous call, or more than 1000 ms passed since the last forwarded one. For example,
        // starting from -1, progress 0 gives 0-(-1)=1 and is forwarded, while a repeated 0 within
        // a second is skipped. Only DataCustomChannelListener receives progress.
        if ((progress - lastProgress >= 1 || System.currentTimeMillis() - lastPercentTimills > 1000)
                && mDataChannelListener instanceof DataCustomChannelListener) {
            lastPercentTimills = System.currentTimeMillis();
            L.i("device-upload-big-data", "onDataChannelProgress progress:" + progress);
            ((DataCustomChannelListener) mDataChannelListener).onProgress(progress);
        }
        // Updated on every call, even a skipped one, so the next comparison is against the latest
        // value.
        lastProgress = progress;
    }

    public void onOtaSuccess(int version) {
        mHandler.removeMessages(WHAT_OTA_PER_STEP_TIMEOUT);
        L.d(TAG, "onOtaSuccess: ");
        if (actionOtaResponse != null) {
            actionOtaResponse.onSuccess(version);
        }
    }

    public int lastPercent;

    public void onOtaPercentUpdate(int percent) {
        L.d(TAG, "onOtaPercentUpdate: percent = " + percent);

        // The step timeout is re-armed on every update, including a repeated percent, so any
        // update keeps the OTA alive for another 15 s.
        mHandler.removeMessages(WHAT_OTA_PER_STEP_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(WHAT_OTA_PER_STEP_TIMEOUT, TIME_OTA_STEP_TIMEOUT);
        // The caller hears only changes. Because lastPercent starts at 0, a first update of 0 is
        // not forwarded.
        if (lastPercent != percent) {
            lastPercent = percent;
            if (actionOtaResponse != null) {
                actionOtaResponse.onProgress(percent);
            }
        }
    }

    public void onOtaError(int code, String msg) {
        L.e(TAG, "onOtaError() called with: code = [" + code + "], msg = [" + msg + "]");
        mHandler.removeMessages(WHAT_OTA_PER_STEP_TIMEOUT);
        if (actionOtaResponse != null) {
            actionOtaResponse.onError(code, msg);
        }
    }

    public void onOtaReady(int version) {
        L.d(TAG, "onOtaReady version:" + version);
        if (actionOtaResponse != null) {
            // Does not touch the step timeout; otaDevice arms it before calling this.
            actionOtaResponse.onReady(version);
        }
    }

    /**
     * Handed to DataCustomChannelListener.onDataFinish on success; it is not cleared here between
     * transfers.
     */
    public Map<String, Object> channelDataMap = new HashMap<>();
    /**
     * Starts at -1 so that a first progress of 0 passes the rise-of-at-least-1 test.
     */
    public int lastProgress = -1;
    public long lastPercentTimills = 0;
    /**
     * 10000 ms for the data channel.
     */
    public final int TIME_DATA_CHANNEL_V4_TIMEOUT = 10 * 1000;
}
