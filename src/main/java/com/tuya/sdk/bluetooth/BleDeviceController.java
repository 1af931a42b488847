/*
 * Drives one Bluetooth LE device through activation, connection and pre-connection, then carries
 * its data-point traffic, channel commands and firmware upgrades. activator, connect and
 * preConnect set a state in deviceStatus and call connectToGatt, which arms handler message 111 as
 * the timeout. Transport callbacks (onDeviceInfo, onAuthRequired, onPairResult, onStatusChange)
 * then walk the cloud steps (auth key, registration, activation, metadata, device query) before
 * pairDevice. Every outcome ends in notifyConfigSuccess, notifyPreConnected, notifyConfigFailure
 * or notifyDisconnect2, which record statistics, reset deviceStatus and notify snapshot copies of
 * the listener lists. mControllerBean holds the per-device ids, keys, versions and flags that each
 * step reads and rewrites.
 */
package com.tuya.sdk.bluetooth;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.analysis.BleConfigStatHelper;
import com.tuya.sdk.ble.core.analysis.BleConnectStatHelper;
import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLERegisterBean;
import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.ble.core.utils.DataKV;
import com.tuya.sdk.blelib.utils.StringUtils;
import com.tuya.smart.android.ble.api.BleWiFiDeviceBean;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.ble.api.OnDeviceAttributeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.device.utils.TuyaBleUtil;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.home.sdk.bean.DeviceBizPropBean;
import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleDeviceController extends BaseBleController {

    public static final String TAG = "tyble_BleDeviceController";
    /**
     * Channel command types accepted by sendChannel. Each one selects a single private send
     * helper, and any other value is ignored without calling the listener.
     */
    public static final int MSG_SEND_CHANNEL_DPS = 1001;
    public static final int MSG_CONFIG_ERROR = 1002;
    public static final int MSG_BIND_FAIL = 1003;
    public static final int MSG_SEND_CHANNEL_MAP = 1004;
    public static final int MSG_CONNECT_BREAK = 1005;
    /**
     * The only type revChannel acts on. It starts a WiFi-info query whose answer reaches the
     * listener as a BleWiFiDeviceBean.
     */
    public static final int MSG_RECEIVE_CHANNEL = 2001;
    /**
     * Default delay for timeout message 111, used by connectToGatt when params holds no usable
     * timeout value.
     */
    public static final long CONNECT_TIMEOUT_MS = 60000L;
    /**
     * Key in mControllerBean.params. getConnectTimeout reads its value as a count of seconds.
     */
    public static final String TIMEOUT_KEY = "timeout";
    /**
     * Key under which notifyPreConnected hands the device's zigbeeMac to each pre-connect
     * listener.
     */
    public static final String ZIG_BEE_MAC_KEY = "ZIG_BEE_MAC";

    /**
     * The listener lists are copy-on-write and are also locked and copied before each fan-out. A
     * listener may therefore register or unregister from inside its own callback without
     * disturbing the loop in progress.
     */
    public final List<BleConfigListener> mBleConfigListenerList = new CopyOnWriteArrayList<>();
    public final List<PreConnectListener> mPreConnectListenerList = new CopyOnWriteArrayList<>();
    public final List<MultiModeDevStatusListener> mMultiModeDevStatusListenerList = new CopyOnWriteArrayList<>();
    /**
     * Held true while one activate-info send is in flight. sendActivateInfo claims it with
     * compareAndSet, and both result paths release it.
     */
    public final AtomicBoolean mLowFun = new AtomicBoolean(false);
    /**
     * Non-null only between deviceFirmwareUpgrade and the helper's success or failure callback.
     * sendDps and notifyDisconnect2 consult it to refuse writes or cancel a running upgrade.
     */
    public OtaHelper otaHelper;
    /**
     * True once cloud activation succeeds, until pairing succeeds or a new connection attempt
     * starts. While it is set, any error routed through onErrorPrint removes the half-bound device
     * from the cloud.
     */
    public boolean needUnbind = false;
    /**
     * Server-side error detail captured from an activate or auth-key reply. It goes out with the
     * next failure notification and is cleared right after that, or when activation is retried.
     */
    public ConfigErrorBean mConfigErrorBean = null;
    /**
     * One-shot receiver for the capability value. getDeviceAttribute sets it when a cloud auth
     * round is needed, and the next onDeviceInfo consumes it.
     */
    public OnDeviceAttributeListener attributeListener;

    /**
     * True once the link has reported a status other than CONNECTING or a disconnect.
     * onStatusChange clears it on every drop, so it reflects only the current link.
     */
    public boolean connected = false;
    /**
     * Set by any successful reply to sendMapFlagged or sendMapReconnect. Together with connected,
     * it decides whether a dropped link is retried or reported as broken.
     */
    public boolean reconnect = false;

    /**
     * Starts activation. It does nothing, and calls no listener, when checkConnectStatus refuses.
     * A device already connected over a direct link gets immediate success. Otherwise it opens a
     * config statistics record, marks the device activating and begins connecting.
     */
    @Override
    public void activator() {
        L.i(TAG, "activator() called"
                + " address = " + mControllerBean.address
                + "," + "isDirectly = " + mControllerBean.directly);
        addLog("activator() called "
                + " address = " + mControllerBean.address
                + "," + "isDirectly = " + mControllerBean.directly);
        if (!checkConnectStatus()) {
            return;
        }

        // Both conditions are required: a connected status on a link that is not direct goes on to
        // a fresh connection attempt.
        if (deviceStatus.isConnected() && isDirectConnected()) {
            L.i(TAG, "activator: STATUS_CONFIG_CONNECT_SUCCESS");
            notifyConfigSuccess();
            return;
        }
        // Statistics start before the status change, so notifyConfigSuccess or notifyConfigFailure
        // later sees isActivating and closes the config record rather than the connect record.
        BleConfigStatHelper.INSTANCE.configStatStart(mControllerBean.uuid, mControllerBean.deviceType);
        deviceStatus.setActivating();
        connectToGatt();
    }

    /**
     * Opens a link without activation or binding. Unlike checkConnectStatus, each rejection here
     * reaches listeners through notifyConfigFailure with its own code. A device already
     * pre-connected over a direct link simply receives onPreConnected again, with no new
     * connection.
     */
    @Override
    public void preConnect() {
        L.i(TAG, "[preConnect] called address:" + mControllerBean.address);
        addLog("[preConnect] called address:" + mControllerBean.address);
        if (TextUtils.isEmpty(mControllerBean.address)) {
            L.e(TAG,"[checkConnectStatus] address is empty.");
            notifyConfigFailure(205202, "PARAM_ERROR");
            return;
        }

        if (deviceStatus.isActivating()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_ACTIVATOR_ING");
            notifyConfigFailure(205216, "DEVICE_ACTIVATING");
            return;
        }

        if (deviceStatus.isPreConnecting()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_PRE_CONNECT_ING");
            notifyConfigFailure(205219, "DEVICE_PRE_CONNECTING");
            return;
        }

        if (deviceStatus.isConnecting()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_CONNECT_ING");
            notifyConfigFailure(205217, "DEVICE_CONNECTING");
            return;
        }

        // An already fully connected direct link counts as a failure here, code 205218, rather
        // than as a pre-connection.
        if (deviceStatus.isConnected() && isDirectConnected()) {
            L.i(TAG, "[preConnect] STATUS_CONNECTED");
            notifyConfigFailure(205218, "DEVICE_CONNECTED");
            return;
        }

        if (deviceStatus.isPreConnected() && isDirectConnected()) {
            L.i(TAG, "[preConnect] STATUS_PRE_CONNECTED");
            notifyPreConnected();
            return;
        }
        // The pre-connecting state makes onDeviceInfo pair without encryption and onPairResult
        // finish with notifyPreConnected instead of notifyConfigSuccess.
        deviceStatus.setPreConnecting();
        connectToGatt();
    }

    /**
     * Reconnects a device that is already bound. It applies the same guards as activator but opens
     * a connect statistics record instead of a config one.
     */
    @Override
    public void connect() {
        L.i(TAG, "connect() called address = " + mControllerBean.address + ",isDirectly = "
                + mControllerBean.directly + ",autoConnect = " + mControllerBean.autoConnect);
        addLog("connect() called "
                + " address = " + mControllerBean.address
                + "," + "isDirectly = " + mControllerBean.directly);
        if (!checkConnectStatus()) {
            return;
        }

        if (deviceStatus.isConnected() && isDirectConnected()) {
            L.i(TAG, "connect: STATUS_CONFIG_CONNECT_SUCCESS");
            notifyConfigSuccess();
            return;
        }

        // The stored loginKey is installed as the raw security key before the link opens; the two
        // other arguments are passed as null.
        businessCallback.setSecurityRawKey(mControllerBean.loginKey, null, null);

        // The second argument is false only for device type 100. notifyConfigSuccess or
        // notifyConfigFailure closes this record.
        BleConnectStatHelper.INSTANCE.connectStatStart(mControllerBean.uuid, mControllerBean.deviceType != 100, mControllerBean.directly);
        deviceStatus.setConnecting();
        connectToGatt();
    }

    @Override
    public int getDeviceNetStatus() {
        return deviceNetStatus;
    }

    /**
     * True while activating, connecting or pre-connecting. Late cloud replies check this and drop
     * themselves once configuration has ended.
     */
    @Override
    public boolean isInConfig() {
        return deviceStatus.isActivating() || deviceStatus.isConnecting() || deviceStatus.isPreConnecting();
    }

    /**
     * Not a pure query: checkPairedState may first emit failure 209 and set the status idle, in
     * which case this returns false.
     */
    @Override
    public boolean isPaired() {
        checkPairedState();
        return deviceStatus.isConnected();
    }

    /**
     * Reports error 113 unless the device is connected. Because this goes through onErrorPrint,
     * the BLE link is dropped and a half-bound device is removed.
     */
    @Override
    public void stopActivator() {
        if (isPaired()) {
            return;
        }
        notifyErrorCode(113);
    }

    /**
     * Only devices that are neither idle nor activating are affected. Clearing directly first
     * keeps notifyConfigFailure from replacing code 207 with 206.
     */
    @Override
    public void disconnectDevice() {
        if (!deviceStatus.isIdle() && !deviceStatus.isActivating()) {
            mControllerBean.directly = false;
            notifyErrorCode(207);
        }
    }

    /**
     * 蓝牙指令发送
     *
     * @param type 1001 ~ 1005
     * @param mes  发送的数据
     * @param l    指令是否发送成功的回调
     */
    @Override
    public void sendChannel(int type, Map<String, Object> mes, ChannelSendListener l) {
        // A false reply from the device reaches the listener as 205222 DEVICE_RECEIVE_ERROR, and
        // transport errors pass through unchanged.
        switch (type) {
            case MSG_SEND_CHANNEL_DPS:
                sendMapFlagged(mes, l);
                break;
            case MSG_CONFIG_ERROR:
                sendMapReconnect(mes, l);
                break;
            case MSG_BIND_FAIL:
                sendActivateInfo(mes, l);
                break;
            case MSG_SEND_CHANNEL_MAP:
                sendMapLogged(mes, l);
                break;
            case MSG_CONNECT_BREAK:
                sendChannelWithResult(l);
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙指令接收：
     * 返回数据类型: BleWiFiDeviceBean
     *
     * @param type 2001: 查询设备WiFi信息
     */
    @Override
    public void revChannel(int type, Map<String, Object> mes, ChannelReceiveListener l) {
        // Any other type returns without calling the listener.
        if (type == MSG_RECEIVE_CHANNEL) {
            queryWiFiInfo(l);
        }
    }

    /**
     * 蓝牙重置出厂设置
     */
    @Override
    public void resetFactory(IResultCallback iControlCallback) {
        // The result goes through createResultCallback. The caller's callback fires, a bind result
        // is reported, and cancelPendingTimeout follows, two seconds later on success.
        sendActivateInfo(createResultCallback("resetDevice", iControlCallback));
    }

    /**
     * 蓝牙解绑设备
     */
    @Override
    public void unbindDevice(final IResultCallback iControlCallback) {
        // Uses the same callback wrapper as resetFactory, tagged unbindDevice in the logs.
        sendMapWithResultCallback(createResultCallback("unbindDevice", iControlCallback));
    }

    /**
     * 蓝牙OTA
     */
    @Override
    public void deviceFirmwareUpgrade(String fileUrl, final int upgradeType, final String version,
                                      OnBleUpgradeListener listener) {
        // A new helper replaces any earlier one. Its callbacks keep mControllerBean's version
        // fields current and null the field when the upgrade ends.
        otaHelper = new OtaHelper.Builder()
                .devId(mControllerBean.devId)
                .handler(mainHandler)
                .service(configTokenService)
                .businessCallback(businessCallback)
                .productId(mControllerBean.productId)
                .upgradeType(upgradeType)
                .version(version)
                .url(fileUrl)
                .listener(listener)
                .callback(new OtaHelper.Callback() {
                    @Override
                    public void onProgress(int progress) {
                        OtaReporter.getInstance().reportProgress(mControllerBean.devId, mControllerBean.deviceType,
                                upgradeType, progress);
                    }

                    @Override
                    public void onSuccess(long size, String version) {

                        L.d(TAG, "otaHelper onSuccess size:" + size + ", version:" + version);
                        LogCenter.INSTANCE.writeUpgradeLog(mControllerBean.address, "upgradeSuccess");
                        // Type 0 stores the new version in dv, then reports a disconnect and
                        // closes the upgrade. Type 1 only stores it in mv. Any other type changes
                        // no version field.
                        if (upgradeType == 0) {
                            mControllerBean.dv = version;
                            notifyDisconnect2();
                            finishUpgrade();
                        } else if (upgradeType == 1) {
                            mControllerBean.mv = version;
                        }
                        // The cloud report carries mapErrorCode's translation of the upgrade type,
                        // for example 0 becomes 1, together with the new version.
                        reportUpgradeResult(mapErrorCode(upgradeType), version);
                        OtaReporter.getInstance().reportSuccess(mControllerBean.devId,
                                mControllerBean.productId, size, version);
                        otaHelper = null;
                    }

                    @Override
                    public void onFailure(String errorMsg, long size, String version) {
                        L.e(TAG, "otaHelper onFailure errorMsg:" + errorMsg + ", size:" + size + ", version:" + version);
                        LogCenter.INSTANCE.writeUpgradeLog(mControllerBean.address, "upgradeFail()  errorMsg:" + errorMsg + ", size:" + size + ", version:" + version);
                        // On failure, the upgrade is closed before the disconnect is announced;
                        // the success path does the same steps in the opposite order.
                        finishUpgrade();
                        notifyDisconnect2();
                        //失败 停止升级
                        OtaReporter.getInstance().reportFailed(mControllerBean.devId,
                                mControllerBean.productId, errorMsg, size, version);
                        otaHelper = null;
                    }
                })
                .build();

        otaHelper.start();
    }

    /**
     * Sends the upgraded version to the cloud. It is skipped when devId is null, and either
     * outcome is only logged.
     */
    private void reportUpgradeResult(int type, String version) {
        String devId = mControllerBean.devId;
        if (devId == null) {
            return;
        }
        configTokenService.updateUpgradeResult(devId, type, version,
                new Business.ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                        L.e(TAG, "firmwareUpgradeInfoUpdate onFailure code = " + businessResponse
                                .getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                        L.d(TAG, "firmwareUpgradeInfoUpdate isSuccess  = " + aBoolean);
                    }
                });

    }

    /**
     * Translates an upgrade type into the result type sent to the cloud: 0 gives 1, 1 gives 9, and
     * any other value, say 2, passes through as 2.
     */
    private int mapErrorCode(int errorCode) {
        int result = errorCode;
        switch (errorCode) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 9;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Adopts new device data and starts clean. The login key is reapplied only when it is not
     * blank, the address-to-devId mapping is saved, the status goes back to its initial value and
     * the reconnect flag is dropped.
     */
    @Override
    public void updateControllerBean(ControllerBean controllerBean) {
        super.updateControllerBean(controllerBean);
        if (StringUtils.isNotBlank(mControllerBean.loginKey)) {
            businessCallback.setSecurityRawKey(mControllerBean.loginKey);
        }
        this.dpCacheManager.saveDeviceMapping(mControllerBean.address, mControllerBean.devId);
        deviceStatus.reset();
        reconnect = false;
    }

    /**
     * 是否为特殊产品类型
     */
    private boolean isSpecialDeviceType() {
        // Membership test over eight fixed type codes. cacheDps passes the answer to the DP cache
        // as a flag.
        int deviceType = mControllerBean.deviceType;
        return 302 == deviceType || 304 == deviceType || 402 == deviceType || 404 == deviceType
                || 403 == deviceType || 401 == deviceType || 301 == deviceType || 101 == deviceType;
    }

    /**
     * Shared guard for activator and connect. It returns false for an empty address or while
     * activating, pre-connecting, pre-connected or connecting, so neither entry point proceeds
     * while a pre-connect link is held. It only logs and never notifies.
     */
    private boolean checkConnectStatus() {
        if (TextUtils.isEmpty(mControllerBean.address)) {
            L.e(TAG, "[checkConnectStatus] address is empty.");
            return false;
        }

        if (deviceStatus.isActivating()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_ACTIVATOR_ING");
            return false;
        }

        if (deviceStatus.isPreConnecting() || deviceStatus.isPreConnected()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_PRE_CONNECT_ING");
            return false;
        }

        if (deviceStatus.isConnecting()) {
            L.i(TAG, "[checkConnectStatus] already for STATUS_CONNECT_ING");
            return false;
        }

        return true;
    }

    private void checkPairedState() {
        // A connected status without a direct link is reported as failure 209. directly is cleared
        // first so the code is not replaced by 206.
        if (deviceStatus.isConnected() && !isDirectConnected()) {
            mControllerBean.directly = false;
            notifyConfigFailure(209, ErrorMessages.getMessage(209));
        }
    }

    /**
     * Bridges the inherited queryDpList to the public callback, turning the numeric error code
     * into a string. A null callback is accepted on both paths.
     */
    @Override
    public void queryDps(List<String> dps, IResultCallback iResultCallback) {
        queryDpList(dps, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (iResultCallback != null) {
                    iResultCallback.onError(String.valueOf(code), msg);
                }
            }
        });
    }

    @Override
    public void sendDps(String devId, String dps, final IResultCallback iControlCallback) {
        L.i(TAG, "sendDps() called with: dps = [" + dps
                + "], iControlCallback = [" + iControlCallback + "]");
        addLog("[publish] dps = " + dps);
        // Writes are refused while the OTA helper reports an upgrade in progress, before anything
        // reaches the device.
        if (otaHelper != null && otaHelper.isUpgrading()) {
            iControlCallback.onError("error", "now is upgrade ota");
            L.e(TAG, "now is upgrade ota");
            addLog("[send][error]now is upgrade ota");
            return;
        }
        // Both outcomes reach the caller, with the fixed code string error on failure.
        publishDps(devId, dps, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                L.d(TAG, "publishDps onSuccess() called");
                addLog("[publish] onSuccess ");
                iControlCallback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "publishDps onError code:" + code + ", msg:" + msg);
                addLog("[publish] error " + msg);
                iControlCallback.onError("error", msg);
            }
        });
    }

    /**
     * Sends a DP map. Any success reply, even false, arms reconnect, and an error clears it.
     */
    private void sendMapFlagged(Map<String, Object> map, final ChannelSendListener l) {
        sendDpMap(map, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                reconnect = true;
                if (l != null) {
                    if (resp) {
                        l.onSuccess();
                    } else {
                        l.onError(205222, "DEVICE_RECEIVE_ERROR");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                reconnect = false;
                if (l != null) {
                    l.onError(code, msg);
                }
            }
        });
    }

    /**
     * Maps replies the same way as sendMapFlagged but leaves the reconnect flag untouched.
     */
    private void sendMapLogged(Map<String, Object> map, final ChannelSendListener l) {
        sendCommandMap(map, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                if (l != null) {
                    if (resp) {
                        l.onSuccess();
                    } else {
                        l.onError(205222, "DEVICE_RECEIVE_ERROR");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (l != null) {
                    l.onError(code, msg);
                }
            }
        });
    }

    /**
     * Sends a config map with the same reconnect handling as sendMapFlagged.
     */
    private void sendMapReconnect(Map<String, Object> map, final ChannelSendListener l) {
        sendConfigMap(map, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                reconnect = true;
                if (l != null) {
                    if (resp) {
                        l.onSuccess();
                    } else {
                        l.onError(205222, "DEVICE_RECEIVE_ERROR");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                reconnect = false;
                if (l != null) {
                    l.onError(code, msg);
                }
            }
        });
    }

    /**
     * Sends a request with no payload and maps a false reply to DEVICE_RECEIVE_ERROR.
     */
    private void sendChannelWithResult(final ChannelSendListener l) {
        sendChannelRaw(new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                if (l != null) {
                    if (resp) {
                        l.onSuccess();
                    } else {
                        l.onError(205222, "DEVICE_RECEIVE_ERROR");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (l != null) {
                    l.onError(code, msg);
                }

            }
        });
    }

    /**
     * Reads WiFi details from the device, then adds the auth key and beacon flag from
     * mControllerBean before handing the bean to the listener. With a null listener the reply is
     * dropped.
     */
    private void queryWiFiInfo(final ChannelReceiveListener l) {
        queryWiFiInfoRaw(new ActionResponse<WiFiDevInfo>() {
            @Override
            public void onSuccess(WiFiDevInfo info) {
                if (l != null) {
                    BleWiFiDeviceBean deviceBean = new BleWiFiDeviceBean();
                    WiFiDevInfoConverter.convert(info, deviceBean);
                    if (mControllerBean.newAuthKey) {
                        // New-style keys are sent as their first 32 characters, so a 40-character
                        // key is cut to 32 while a 20-character key is kept whole. Old-style keys
                        // are sent as an MD5 digest in Base64.
                        deviceBean.encryptedAuthKey = mControllerBean.authKey.length() > 32 ? mControllerBean.authKey.substring(0, 32) : mControllerBean.authKey;
                    } else {
                        deviceBean.encryptedAuthKey = MD5Util.md5AsBase64For16(mControllerBean.authKey);
                    }
                    deviceBean.needBeaconKey = mControllerBean.needBeaconKey;
                    l.onSuccess(deviceBean);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (l != null) {
                    l.onError(code, msg);
                }
            }
        });
    }

    /**
     * Collects the ids and keys for pairDevice. The two status flags are copied when the object is
     * built, so they describe the state at the moment pairing begins.
     */
    private PairParam buildPairParam(boolean shouldEncrypt, String beaconKey) {
        PairParam param = new PairParam();
        param.devId = mControllerBean.devId;
        param.uuid = mControllerBean.uuid;
        param.loginKey = mControllerBean.loginKey;
        param.flag = shouldEncrypt;
        param.beaconKey = beaconKey;
        param.connecting = deviceStatus.isConnecting();
        param.preConnecting = deviceStatus.isPreConnecting();
        return param;
    }

    /**
     * Stores received DPs with their timestamp under both devId and uuid, flagged by
     * isSpecialDeviceType.
     */
    private void cacheDps(BleDpsData bleDpsData) {
        dpCacheManager.saveDps(
                bleDpsData.getDevId(),
                bleDpsData.getUuid(),
                bleDpsData.getDps(),
                bleDpsData.getTimestamp(),
                isSpecialDeviceType()
        );
    }

    /**
     * Resolves a cloud-stored payload for a business request whose data is a key string. A missing
     * key, failed request, empty reply, decode exception or empty byte array all set 1 as the
     * result. Every path answers businessCallback exactly once, either with 1 or with the decoded
     * bytes.
     */
    private void fetchBytesWithType(final BusinessResult result) {
        if (result.getData() != null && result.getData() instanceof String) {
            configTokenService.queryDataByType(mControllerBean.devId, result.getData().toString(), new Business.ResultListener<String>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, String s, String s1) {
                    result.setResult(1);
                    businessCallback.onBusinessResult(result, null);
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, String s, String s1) {

                    // An empty reply is answered here, and the next check is then false, so it is
                    // not answered twice.
                    if (TextUtils.isEmpty(s)) {
                        result.setResult(1);
                        businessCallback.onBusinessResult(result, null);
                    }
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            PayloadCodec payloadCodec;
                            // Type 4 decodes as hex. Other types, which onBusinessResult limits to
                            // 5, use the codec's default mode.
                            if (result.getType() == 4) {
                                payloadCodec = new PayloadCodec(PayloadCodec.MODE_HEX);
                            } else {
                                payloadCodec = new PayloadCodec();
                            }
                            byte[] decode = payloadCodec.decode(s);
                            if (decode != null && decode.length != 0) {
                                result.setResult(decode);
                                businessCallback.onBusinessResult(result, null);
                            } else {
                                result.setResult(1);
                                businessCallback.onBusinessResult(result, null);
                            }
                        } catch (Exception e) {
                            if (L.getLogStatus()) {
                                e.printStackTrace();
                            }
                            result.setResult(1);
                            businessCallback.onBusinessResult(result, null);
                        }
                    }
                }
            });
        } else {
            result.setResult(1);
            businessCallback.onBusinessResult(result, null);
        }
    }

    /**
     * Same lookup as fetchBytesWithType but through queryData, and always decoding Base64. Each
     * path also answers businessCallback once, with 1 on any failure.
     */
    private void fetchBytes(final BusinessResult result) {
        if (result.getData() != null && result.getData() instanceof String) {
            configTokenService.queryData(mControllerBean.devId, result.getData().toString(), new Business.ResultListener<String>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, String s, String s1) {
                    result.setResult(1);
                    businessCallback.onBusinessResult(result, null);
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, String s, String s1) {

                    if (TextUtils.isEmpty(s)) {
                        result.setResult(1);
                        businessCallback.onBusinessResult(result, null);
                    }
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            PayloadCodec payloadCodec = new PayloadCodec(PayloadCodec.MODE_BASE64);
                            byte[] decode = payloadCodec.decode(s);
                            if (decode != null && decode.length != 0) {
                                result.setResult(decode);
                            } else {
                                result.setResult(1);
                            }
                            // A single callback after the branch covers both the decoded bytes and
                            // the empty-result case.
                            businessCallback.onBusinessResult(result, null);
                        } catch (Exception e) {
                            if (L.getLogStatus()) {
                                e.printStackTrace();
                            }
                            result.setResult(1);
                            businessCallback.onBusinessResult(result, null);
                        }
                    }
                }
            });
        } else {
            result.setResult(1);
            businessCallback.onBusinessResult(result, null);
        }
    }

    /**
     * Asks the cloud for the current time for business types 0 and 1.
     */
    private void fetchServerTime(final BusinessResult result) {
        configTokenService.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Long aLong, String s) {
                L.e(TAG, "getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = "
                        + businessResponse.getErrorMsg());
                addLog("getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = "
                        + businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse
                        + "], aLong = [" + aLong + "], s = [" + s + "]");
                addLog("update Time = " + aLong);
                // The server value is multiplied by 1000, so 1,000 from the server becomes
                // 1,000,000 in the result.
                result.setResult(aLong * 1000);
                businessCallback.onBusinessResult(result, null);
            }
        });
    }

    /**
     * Chooses the device id before activation. A stored oldDevId is reused. A shared device on a
     * direct link activates under its current id. Otherwise the cloud registers a virtual device
     * and its new id is used.
     */
    private void registerDevice(final boolean isDirectly,
                                final boolean needBeaconKey) {
        if (!TextUtils.isEmpty(mControllerBean.oldDevId)) {
            mControllerBean.devId = mControllerBean.oldDevId;
            activateDevice(isDirectly, needBeaconKey);
            return;
        }
        if (mControllerBean.isShare && isDirectly) {
            activateDevice(true, needBeaconKey);
            return;
        }
        configTokenService.registerVirtualDevice(mControllerBean.newAuthKey, mControllerBean.uuid, mControllerBean.authKey, mControllerBean.productId,
                mControllerBean.address, new Business.ResultListener<BLERegisterBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, BLERegisterBean bleRegisterBean, String s) {
                        L.e(TAG, "error msg " + businessResponse.getErrorMsg());
                        addLog("[register]error msg " + businessResponse.getErrorMsg());

                        onErrorPrint(103, businessResponse.getErrorCode());
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, BLERegisterBean bleRegisterBean, String s) {
                        L.i(TAG, "onSuccess: mVirtualDevId = " + bleRegisterBean.getDevId());
                        addLog("[register]onSuccess devId =  " + bleRegisterBean.getDevId());
                        // A reply arriving after configuration has ended is dropped, so it cannot
                        // restart activation.
                        if (!isInConfig()) {
                            return;
                        }
                        mControllerBean.devId = bleRegisterBean.getDevId();
                        activateDevice(isDirectly, needBeaconKey);
                    }
                });
    }

    /**
     * Activates the chosen id in the cloud. Success stores a login key, marks the device for
     * removal on later errors, and continues through metadata upload or device query toward
     * pairing.
     */
    private void activateDevice(final boolean directly, final boolean needBeaconKey) {
        L.i(TAG, "active() called "
                + "mVirtualDevId = " + mControllerBean.devId
                + ", " + "authkey = " + MD5Util.md5AsBase64For16(mControllerBean.authKey)
                + ",productId = " + mControllerBean.productId);
        // Any error detail from an earlier attempt is discarded so it cannot accompany this
        // attempt's failure.
        mConfigErrorBean = null;
        configTokenService.activate(mControllerBean.newAuthKey, mControllerBean.devId, mControllerBean.authKey, mControllerBean.productId, mControllerBean.pv,
                mControllerBean.dv, mControllerBean.mv, mControllerBean.isShare, needBeaconKey,
                new Business.ResultListener<BLEActiveBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, BLEActiveBean bleActiveBean, String s) {
                        L.e(TAG, "error code = " + businessResponse.getErrorCode()
                                + "msg = " + businessResponse.getErrorMsg());
                        addLog("[active]error msg " + businessResponse.getErrorMsg());
                        // For these two codes, a stored oldDevId is cleared and registration
                        // restarts, now taking the virtual-device path. Clearing it first stops a
                        // second failure from looping back here; without oldDevId the error ends
                        // configuration with 105.
                        if (TextUtils.equals(businessResponse.getErrorCode(), "NOT_EXISTS")
                                || TextUtils.equals(businessResponse.getErrorCode(),"DEVICE_HAS_RESET_FACTORY")) {
                            if (!TextUtils.isEmpty(mControllerBean.oldDevId)) {
                                mControllerBean.oldDevId = "";
                                registerDevice(directly, needBeaconKey);
                            } else {
                                onErrorPrint(105, businessResponse.getErrorCode());
                            }
                        } else {
                            onErrorPrint(105, businessResponse.getErrorCode());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, BLEActiveBean bleActiveBean, String s) {
                        L.d(TAG, "activateDevice onSuccess bleActiveBean:" + JSONObject.toJSONString(bleActiveBean));
                        if (!isInConfig()) {
                            return;
                        }
                        // A server error code inside a successful reply still ends configuration.
                        // Its details go into mConfigErrorBean for the failure listeners, with 124
                        // for GUEST_NOT_SUPPORT_STRONG_BIND and 114 for any other code; the uuid
                        // stands in when no devId is given.
                        if (!TextUtils.isEmpty(bleActiveBean.getErrorCode())) {
                            mConfigErrorBean = new ConfigErrorBean();
                            mConfigErrorBean.devId = TextUtils.isEmpty(bleActiveBean.getDevId())?mControllerBean.uuid:bleActiveBean.getDevId();
                            mConfigErrorBean.errorCode = bleActiveBean.getErrorCode();
                            mConfigErrorBean.errorMsg = bleActiveBean.getErrorMsg();
                            mConfigErrorBean.iconUrl = bleActiveBean.getIconUrl();
                            mConfigErrorBean.name = bleActiveBean.getName();
                            if (TextUtils.equals("GUEST_NOT_SUPPORT_STRONG_BIND", bleActiveBean.getErrorCode())) {
                                notifyErrorCode(124);
                            } else {
                                notifyErrorCode(114);
                            }
                            return;
                        }
                        // The login key is the first six characters of the local key, which
                        // therefore must be at least six characters long.
                        String loginKey = bleActiveBean.getLocalKey().substring(0, 6);
                        addLog("[active] active mLoginKey " + loginKey);
                        mControllerBean.loginKey = loginKey;
                        // From here until pairing succeeds, any error routed through onErrorPrint
                        // removes this device again through unbindIfNeeded.
                        needUnbind = true;
                        DeviceBindReporter.reportBindStart(mControllerBean.devId);
                        // When the device reported no capability there is nothing to upload, so
                        // the device query runs directly.
                        if (TextUtils.isEmpty(mControllerBean.deviceCapability)) {
                            queryDeviceAndSave(needBeaconKey, bleActiveBean.getBeaconKey());
                        } else {
                            uploadMetaData(mControllerBean.devId, mControllerBean.deviceCapability, needBeaconKey, bleActiveBean.getBeaconKey());
                        }
                    }
                });
    }

    /**
     * Uploads the capability, adding beaconEnable when parseBleDeviceCapability returns true for
     * position 2. Pairing continues whether the upload succeeds or fails.
     */
    public void uploadMetaData(String devId, String deviceCapability, boolean needBeaconKey, String beaconKey) {
        Map<String, Object> tmpData = new HashMap<>();
        tmpData.put("bluetoothCapability", deviceCapability);
        if (TuyaBleUtil.parseBleDeviceCapability(deviceCapability, 2)) {
            tmpData.put("beaconEnable", true);
        }
        JSONObject jsonObject = new JSONObject(tmpData);
        L.d(TAG, "uploadDeviceMetaData,  metaData:" + jsonObject.toJSONString());
        configTokenService.uploadDeviceMetaData(devId, jsonObject.toJSONString(), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                queryDeviceAndSave(needBeaconKey, beaconKey);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                queryDeviceAndSave(needBeaconKey, beaconKey);
            }
        });
    }

    /***
     * 做最后一步，绑定设备前的处理工作
     */
    private void queryDeviceAndSave(boolean needBeaconKey, String beaconKey) {
        // Last cloud step. The device name is copied when present, the id is recorded against the
        // current home, and pairing starts with the beacon data from activation. A failed query
        // ends configuration with 116.
        ModuleBusiness.INSTANCE.queryDev(mControllerBean.devId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(final DeviceBean deviceBean) {
                if (deviceBean != null) {
                    mControllerBean.devName = deviceBean.name;
                }
                DeviceHomeCache.put(TuyaBleManager.INSTANCE.getHomeId(), mControllerBean.devId);
                pairDevice(buildPairParam(needBeaconKey, beaconKey));
            }

            @Override
            public void onError(String code, String msg) {
                notifyErrorCode(116);
            }
        });
    }

    /**
     * Allows one activate-info send at a time. A second call while the flag is held gets 205225
     * without sending anything, and both outcomes of the send release the flag.
     */
    private void sendActivateInfo(Map<String, Object> map, final ChannelSendListener l) {
        if (!mLowFun.compareAndSet(false, true)) {
            if (l != null) {
                l.onError(205225, "SENDING_DEV_ACTIVATE_INFO");
            }
            return;
        }

        sendActivateMap(map, new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean resp) {
                mLowFun.set(false);
                if (l != null) {
                    if (resp) {
                        l.onSuccess();
                    } else {
                        l.onError(205222, "DEVICE_RECEIVE_ERROR");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                mLowFun.set(false);
                if (l != null) {
                    l.onError(code, msg);
                }

            }
        });
    }

    /**
     * Wraps the resetFactory and unbindDevice results. Both outcomes reach the caller and a bind
     * report. An error runs cancelPendingTimeout at once, a success two seconds later.
     */
    private ActionResponse<Boolean> createResultCallback(final String action,
                                                         final IResultCallback iControlCallback) {
        return new ActionResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                L.d(TAG, action + " onSuccess");
                iControlCallback.onSuccess();
                DeviceBindReporter.reportBindResult(mControllerBean.devId, true, "");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelPendingTimeout();
                    }
                }, 2000L);
            }

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, action + " onError code:" + code + ", msg:" + msg);
                iControlCallback.onError(String.valueOf(code), msg);
                DeviceBindReporter.reportBindResult(mControllerBean.devId, false, msg);
                cancelPendingTimeout();
            }
        };
    }

    /**
     * Common start of every connection attempt: it announces CONNECTING, forgets any pending
     * unbind, arms the timeout message, then starts the transport.
     */
    private void connectToGatt() {
        notifyStatusChanged("CONNECTING");

        addLog("connectToGatt: ");
        needUnbind = false;

        Long connectTimeout = getConnectTimeout();
        if (connectTimeout == null) {
            connectTimeout = CONNECT_TIMEOUT_MS;
        }

        // notifyConfigSuccess, notifyConfigFailure, notifyPreConnected and notifyDisconnect2
        // remove this message. If it fires first, handleMessage reports it as an error unless
        // autoConnect is set.
        mainHandler.sendEmptyMessageDelayed(111, connectTimeout);

        onConnectStart();
    }

    /**
     * Reads the params timeout as seconds and returns milliseconds, so 30 gives 30000. A missing,
     * blank or non-numeric value gives null, and the caller then falls back to 60000.
     */
    private Long getConnectTimeout() {
        if (mControllerBean.params == null || mControllerBean.params.size() == 0 || mControllerBean.params.get(TIMEOUT_KEY) == null) {
            return null;
        }

        try {
            String timeout = mControllerBean.params.get(TIMEOUT_KEY).toString();
            if (StringUtils.isBlank(timeout)) {
                return null;
            }
            return Long.parseLong(timeout) * 1000;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fans a status string out to every config listener over a snapshot copy.
     */
    private void notifyStatusChanged(String status) {
        synchronized (mBleConfigListenerList) {
            List<BleConfigListener> listenerList = new ArrayList<>(mBleConfigListenerList);
            for (BleConfigListener listener : listenerList) {
                listener.onStatusChanged(mControllerBean.devId, status);
            }
        }
    }

    /**
     * Closes a successful activation or connection. The device bean is read and the statistics
     * branch chosen before deviceStatus.reset, because the reset erases whether this was an
     * activation.
     */
    private void notifyConfigSuccess() {
        DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(mControllerBean.devId);
        addLog("notifyConfigSuccess , listener size = " + mBleConfigListenerList.size());
        configSuccessTime = System.currentTimeMillis();
        mControllerBean.directly = false;
        mainHandler.removeMessages(111);
        dpCacheManager.saveDeviceMapping(mControllerBean.address,mControllerBean.devId);
        DataKV.INSTANCE.saveUpdateTime(mControllerBean.uuid + "_time" , System.currentTimeMillis());
        if (deviceStatus.isActivating()) {
            BleConfigStatHelper.INSTANCE.configStatSuccess
                    (mControllerBean.deviceType, mControllerBean.uuid, mControllerBean.productId);
        } else {
            BleConnectStatHelper.INSTANCE.connectStatSuccess(mControllerBean.uuid,
                    mControllerBean.productId);
            // After a plain connection, a device whose cached capability passes position 2 is also
            // marked online.
            if (deviceBean!= null && TuyaBleUtil.parseBleDeviceCapability(deviceBean.getDeviceBizPropBean() == null ? null :
                    deviceBean.getDeviceBizPropBean().getBluetoothCapability(), 2)) {
                DeviceOnlineManager.getInstance().updateDeviceOnlineStatus(deviceBean.getDevId(), true, false);
            }
        }
        deviceStatus.reset();
        // Without a cached device bean, the status is already reset but no listener hears of the
        // success.
        if (deviceBean == null) {
            return;
        }
        synchronized (mBleConfigListenerList) {
            List<BleConfigListener> listenerList = new ArrayList<>(mBleConfigListenerList);
            for (BleConfigListener listener : listenerList) {
                listener.onConfigSuccess(mControllerBean.uuid, deviceBean);
            }
            listenerList.clear();
        }
    }

    private void notifyErrorCode(int errorCode) {
        onErrorPrint(errorCode, ErrorMessages.getMessage(errorCode));
    }

    /**
     * Single exit for failures. It clears the timeout, closes statistics (config when activating,
     * none when pre-connecting, connect otherwise), drops reconnect and goes idle before notifying
     * anyone.
     */
    private void notifyConfigFailure(int errorCode, String errorMessage) {
        L.e(TAG, "notifyConfigError  code = " + errorCode + ", msg = "
                + errorMessage + ", listener size = " + mBleConfigListenerList.size());
        mainHandler.removeMessages(111);
        addLog("onErrorPrint() called with: code = [" + errorCode + "], disconnect address = " + mControllerBean.address);
        if (deviceStatus.isActivating()) {
            BleConfigStatHelper.INSTANCE.configStatFail(mControllerBean.deviceType,
                    mControllerBean.uuid, mControllerBean.productId, errorCode, errorMessage);
        } else if (!deviceStatus.isPreConnecting()) {
            BleConnectStatHelper.INSTANCE.connectStatFail(
                    mControllerBean.uuid, mControllerBean.productId, errorCode, errorMessage);
        }
        reconnect = false;
        deviceStatus.setIdle();
        // A failure on a direct link is reported as 206 with the original message kept. Callers
        // clear directly beforehand when their own code must survive.
        if (mControllerBean.directly) {
            mControllerBean.directly = false;
            addLog("onErrorPrint() CONNECT_DIRECTLY_ERROR "
                    + " raw msg = [" + errorMessage + "], "
                    + "disconnect address = " + mControllerBean.address);
            errorCode = 206;
        }

        // Pre-connect listeners hear the failure first, then config listeners. Both receive the
        // same error bean, which is discarded afterwards.
        synchronized (mPreConnectListenerList) {
            List<PreConnectListener> preConnectFailureListeners = new ArrayList<>(mPreConnectListenerList);
            for (PreConnectListener mPreConnectFailureListener : preConnectFailureListeners) {
                mPreConnectFailureListener.onFailure(errorCode, errorMessage,mConfigErrorBean);
            }

            preConnectFailureListeners.clear();
        }

        synchronized (mBleConfigListenerList) {
            List<BleConfigListener> listenerList = new ArrayList<>(mBleConfigListenerList);
            for (BleConfigListener listener : listenerList) {
                listener.onConfigFailure(mControllerBean.devId, mControllerBean.uuid, mControllerBean.devName, mControllerBean.isForce, errorCode, errorMessage,mConfigErrorBean);
            }
            listenerList.clear();
        }
        mConfigErrorBean = null;
    }

    /**
     * Marks the link pre-connected and stops the timeout. Each pre-connect listener gets its own
     * new map holding zigbeeMac.
     */
    private void notifyPreConnected() {
        mControllerBean.directly = false;
        mainHandler.removeMessages(111);
        deviceStatus.setPreConnected();
        synchronized (mPreConnectListenerList) {
            List<PreConnectListener> preConnectListeners = new ArrayList<>(mPreConnectListenerList);
            for (PreConnectListener listener : preConnectListeners) {
                Map<String, Object> map = new HashMap<>();
                map.put(ZIG_BEE_MAC_KEY, mControllerBean.zigbeeMac);
                listener.onPreConnected(map);
            }
            preConnectListeners.clear();
        }
    }

    /**
     * Uploads the device data text unless it is empty or an empty JSON object.
     */
    private void notifyDeviceData(String message) {
        if (TextUtils.isEmpty(message) || TextUtils.equals(message, "{}")) return;
        LogUploader.uploadLog(mControllerBean.devId, message);
    }

    /**
     * Handles a broken link. It clears the timeout, cancels a running upgrade, goes idle, tells
     * config listeners of the disconnect and gives pre-connect listeners failure 205224 with no
     * error bean.
     */
    private void notifyDisconnect2() {
        L.d(TAG, "notifyDisconnect() called size = " + mBleConfigListenerList.size());
        addLog("notifyDisconnect() called size = " + mBleConfigListenerList.size());
        mainHandler.removeMessages(111);
        if (otaHelper != null && otaHelper.isUpgrading()) {
            otaHelper.cancel("BLE_OTA_DISCONNECT");
        }

        deviceStatus.setIdle();

        synchronized (mBleConfigListenerList) {
            List<BleConfigListener> listenerList = new ArrayList<>(mBleConfigListenerList);
            for (BleConfigListener listener : listenerList) {
                listener.onDisconnected(mControllerBean.devId, mControllerBean.uuid, mControllerBean.devName, false);
            }
            listenerList.clear();
        }

        synchronized (mPreConnectListenerList) {
            List<PreConnectListener> preConnectFailureListeners = new ArrayList<>(mPreConnectListenerList);
            for (PreConnectListener mPreConnectFailureListener : preConnectFailureListeners) {
                mPreConnectFailureListener.onFailure(205224, "CONNECT_BREAK",null);
            }
            preConnectFailureListeners.clear();
        }
    }

    /**
     * Ordered error path: drop the BLE link, remove a half-bound device if needed, then notify. No
     * status guard is applied, so every caller's error reaches the listeners.
     */
    private void onErrorPrint(int errorCode, String errorMessage) {
        L.i(TAG, "onErrorPrint() called with: code = [" + errorCode + "],msg = [" + errorMessage
                + "], disconnect address = " + mControllerBean.address);
        businessCallback.disconnectBleConnectAction();

        unbindIfNeeded();

        notifyConfigFailure(errorCode, errorMessage);
    }

    private void unbindIfNeeded() {
        // needUnbind is cleared before the asynchronous removal, so a repeated error cannot start
        // a second removal. Either outcome is only logged.
        if (needUnbind) {
            needUnbind = false;
            ModuleBusiness.INSTANCE.removeDevice(mControllerBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    L.d(TAG, "unbind onError() called with: code = [" + code + "], error = [" + error + "]");
                }

                @Override
                public void onSuccess() {
                    L.d(TAG, "unbind onSuccess: ");
                }
            });
        }
    }

    /**
     * Drops every queued handler message and runnable, including the timeout and any pending
     * reconnect, then reports error 1 through the full error path.
     */
    private void cancelPendingTimeout() {
        mainHandler.removeCallbacksAndMessages(null);
        notifyErrorCode(1);
    }

    @Override
    public void onError(int code, String errorMessage) {
        // Code 205205 also blanks the value stored under the device uuid before the usual error
        // path runs.
        if (205205 == code) {
            DataKV.INSTANCE.saveV(mControllerBean.uuid, "");
        }
        onErrorPrint(code, errorMessage);
    }

    @Override
    public void onConnectFailure(int code, String errorMessage) {
        onErrorPrint(code, errorMessage);
    }

    @Override
    public void onBleDpsReceived(BleDpsData data) {
        cacheDps(data);
    }

    /**
     * Routes business requests from the transport: 0 and 1 go to server time, 3 to Base64
     * payloads, 4 and 5 to typed payloads. Any other type gets no answer.
     */
    @Override
    public void onBusinessResult(BusinessResult result) {
        switch (result.getType()) {
            case 0:
            case 1:
                fetchServerTime(result);
                break;
            case 3:
                fetchBytes(result);
                break;
            case 4:
            case 5:
                fetchBytesWithType(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiModeStatus(int type) {
        // Relays a multi-mode status to a snapshot of the registered listeners.
        synchronized (mMultiModeDevStatusListenerList) {
            List<MultiModeDevStatusListener> preConnectFailureListeners = new ArrayList<>(mMultiModeDevStatusListenerList);
            for (MultiModeDevStatusListener listener : preConnectFailureListeners) {
                listener.onMultiModeStatus(type);
            }
            preConnectFailureListeners.clear();
        }
    }

    @Override
    public void registerBleActivatorListener(BleConfigListener listener) {
        // A listener is added once. Null and duplicate registrations are ignored.
        if (listener != null && !mBleConfigListenerList.contains(listener)) {
            mBleConfigListenerList.add(listener);
        }
    }

    @Override
    public synchronized void registerOnPreConnectListener(PreConnectListener listener) {
        if (listener != null && !mPreConnectListenerList.contains(listener)) {
            mPreConnectListenerList.add(listener);
        }
    }

    @Override
    public void unregisterOnPreConnectListener(PreConnectListener listener) {
        if (listener != null && mPreConnectListenerList.contains(listener)) {
            mPreConnectListenerList.remove(listener);
        }
    }

    @Override
    public synchronized void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
        if (listener != null && !mMultiModeDevStatusListenerList.contains(listener)) {
            mMultiModeDevStatusListenerList.add(listener);
        }
    }

    @Override
    public void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
        if (listener != null && mMultiModeDevStatusListenerList.contains(listener)) {
            mMultiModeDevStatusListenerList.remove(listener);
        }
    }

    /**
     * Logs each message, then handles the connection timeout 111, device data 300 and upgrade
     * progress 302 and 303. A false return from a Handler.Callback lets the Handler's own
     * handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        L.i(TAG, "handleMessage: msg.what = " + msg.what +
                ", codeMsg = " + ErrorMessages.getMessage(msg.what));
        addLog("handleMessage: msg.what = " + msg.what +
                ", codeMsg = " + ErrorMessages.getMessage(msg.what));
        switch (msg.what) {
            case 111:
                // With autoConnect set, the timeout is ignored and the attempt keeps going.
                if (!mControllerBean.autoConnect) {
                    notifyErrorCode(msg.what);
                }
                break;
            case 300:
                notifyDeviceData(String.valueOf(((Result) msg.obj).getObj()));
                break;
            case 302:
            case 303:
                if (otaHelper != null) {
                    otaHelper.onProgressMessage(msg.what);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Tracks link state. A disconnect or break either schedules a retry or reports the break,
     * CONNECTING clears connected, and any other status sets it and is forwarded to config
     * listeners.
     */
    @Override
    public void onStatusChange(String devId, String status) {
        if ("DISCONNECT".equals(status) || "CONNECT_BREAK".equals(status)) {
            // A pre-connection that never reached a connected status ignores the drop.
            if (deviceStatus.isPreConnecting() && !connected) {
                return;
            }

            // A drop is retried only when a send armed reconnect and the link had been up. For
            // example, a link that carried a successful sendMapFlagged and then drops is
            // reconnected after a pause.
            boolean willReconnect = reconnect && connected;
            if (willReconnect) {
                L.d(TAG,"start reconnect");
                //如果当前预连接为成功状态，需要切换为正在预连接
                if (deviceStatus.isPreConnected()) {
                    deviceStatus.setPreConnecting();
                } else if (deviceStatus.isConnected()) {
                    deviceStatus.setConnecting();
                }
                // Rolling back to connecting or pre-connecting makes onDeviceInfo pair again on
                // the new link. The retry runs after 3000 ms through connectToGatt, which re-arms
                // the timeout.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectToGatt();
                    }
                }, 3000);
            } else {
                notifyDisconnect2();
                notifyStatusChanged("CONNECT_BREAK");
            }
            // Cleared in both branches, so the next drop is retried only after a fresh status
            // marks the link up again.
            connected = false;
        } else if ("CONNECTING".equals(status)) {
            connected = false;
        } else {
            connected = true;
            notifyStatusChanged(status);
        }
    }

    /**
     * Completes pairing. A pre-connection stops at notifyPreConnected. Otherwise the device is
     * marked paired, needUnbind is dropped so later errors keep the binding, and firmware,
     * capability and time are synced. A failed pair ends with 107.
     */
    @Override
    public void onPairResult(PairRep rep) {
        if (rep.success) {
            L.d(TAG, "pairDevice bind success");
            if (deviceStatus.isPreConnecting()) {
                notifyPreConnected();
            } else {
                mControllerBean.isPaired = true;
                needUnbind = false;
                notifyConfigSuccess();
                updateAllFirmwareInfo();
                uploadBluetoothCapability();
                notifyUpdateTime();
            }
        } else {
            L.e(TAG, "pairDevice bind fail");
            notifyErrorCode(107);
        }
    }

    /**
     * Acts on the device's report of itself. During activation, a bound device that is not shared
     * stops with 125. Otherwise activation goes on to registration, and connection or
     * pre-connection pairs without encryption.
     */
    @Override
    public void onDeviceInfo(DeviceInfo info) {
        if (deviceStatus.isActivating() && info.isBound && !mControllerBean.isShare) {
            L.e(TAG, "dealWithResponse: FUN_SENDER_DEVICE_INFO device is already bind , stop config");
            notifyErrorCode(125);
            return;
        }
        // This runs before the status branch, whichever path follows.
        afterDeviceInfo(info);
        if (deviceStatus.isActivating()) {
            registerDevice(info.isBound, info.needBeaconKey);
        } else if (deviceStatus.isConnecting() || deviceStatus.isPreConnecting()) {
            pairDevice(buildPairParam(false, null));
        }

        // A listener waiting in getDeviceAttribute gets the capability once and is then cleared.
        if (attributeListener != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("deviceCapability", info.bluetoothCapability);
            attributeListener.onReceive(result);
            attributeListener = null;
        }
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        onErrorPrint(code, errorMessage);
    }

    /**
     * A cloud auth key is requested only during activation or pre-connection, and only when the
     * business side needs one. In all other cases registration starts with no random value.
     */
    @Override
    public void onAuthRequired(String loginKey) {
        if (businessCallback.needCloudAuthKey() && (deviceStatus.isActivating() || deviceStatus.isPreConnecting())) {
            requestAuthKey();
        } else {
            startRegister((String) null);
        }
    }

    /**
     * Fetches the encrypted auth key for the uuid. Failure clears serverAuthKey and ends with 110.
     * Success stores the key and starts registration with the returned random value.
     */
    private void requestAuthKey() {
        configTokenService.getAuthKey(mControllerBean.uuid, new Business.ResultListener<AuthKeyBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, AuthKeyBean authKeyBean, String s) {
                L.d(TAG, "onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "], s = [" + businessResponse.getErrorMsg() + "]");
                mControllerBean.serverAuthKey = "";
                onErrorPrint(110, businessResponse.getErrorCode());
                addLog("[getAuthKey]onFailure() called with: businessResponse = [" +
                        businessResponse.getErrorCode() + "], s = [" + businessResponse.getErrorMsg() + "]");
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, AuthKeyBean authKeyBean, String s) {

                L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse + "], s = [" + authKeyBean + "], s2 = [" + s + "]");
                addLog("onSuccess() called with: businessResponse = [" + businessResponse + "], s = [" + authKeyBean + "], s2 = [" + s + "]");

                // The reply is also dropped when getDeviceAttribute started the request outside
                // configuration.
                if (!isInConfig()) {
                    return;
                }
                //存在错误码
                if (!TextUtils.isEmpty(authKeyBean.getErrorCode())) {
                    mConfigErrorBean = new ConfigErrorBean();
                    mConfigErrorBean.devId = TextUtils.isEmpty(authKeyBean.getDevId())?mControllerBean.uuid:authKeyBean.getDevId();
                    mConfigErrorBean.errorCode = authKeyBean.getErrorCode();
                    mConfigErrorBean.errorMsg = authKeyBean.getErrorMsg();
                    mConfigErrorBean.iconUrl = authKeyBean.getIconUrl();
                    mConfigErrorBean.name = authKeyBean.getName();
                    if (TextUtils.equals("GUEST_NOT_SUPPORT_STRONG_BIND", authKeyBean.getErrorCode())) {
                        notifyErrorCode(124);
                    } else {
                        notifyErrorCode(114);
                    }

                    return;
                }
                // The key is stored before startRegister, so the registration step can read it
                // from mControllerBean.
                mControllerBean.serverAuthKey = authKeyBean.encryptedAuthKey;
                startRegister(authKeyBean.random);
            }
        });
    }

    /**
     * Returns the known capability at once. Otherwise, when a cloud auth key is needed and the
     * protocol version reaches 42, the listener waits for onDeviceInfo through requestAuthKey;
     * otherwise it fails with 212.
     */
    public void getDeviceAttribute(String type, OnDeviceAttributeListener listener) {
        if (mControllerBean.deviceCapability != null && listener != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("deviceCapability", mControllerBean.deviceCapability);
            listener.onReceive(result);
            return;
        }
        if (businessCallback.needCloudAuthKey() && parseVersion(mControllerBean.pv) >= 42) {
            attributeListener = listener;
            requestAuthKey();
        } else {
            listener.onError(212, ErrorMessages.getMessage(212));
        }
    }

    /**
     * Joins the version digits into one integer: 4.2 gives 42, 3.1 gives 31 and 4.10 gives 410.
     * Empty or unparsable text gives 0.
     */
    private int parseVersion(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int verNum = 0;
        try {
            String ver = str.replaceAll("\\.", "");
            verNum = Integer.parseInt(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verNum;
    }

    /**
     * After pairing, uploads the capability the device reported, but only when it differs from the
     * cloud copy. A missing local capability or a missing cloud record skips the upload.
     */
    private void uploadBluetoothCapability() {
        DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(mControllerBean.devId);
        if (TextUtils.isEmpty(mControllerBean.deviceCapability) || deviceRespBean == null) {
            return;
        }
        DeviceBizPropBean deviceBizPropBean = deviceRespBean.getDeviceBizPropBean();
        String cloudDeviceCapability = deviceBizPropBean == null ? null : deviceBizPropBean.getBluetoothCapability();
        if (TextUtils.equals(mControllerBean.deviceCapability, cloudDeviceCapability)) {
            return;
        }
        if (deviceBizPropBean == null) {
            deviceBizPropBean = new DeviceBizPropBean();
        }
        deviceBizPropBean.setBluetoothCapability(mControllerBean.deviceCapability);
        Map<String, Object> tmpData = new HashMap<>();
        tmpData.put("bluetoothCapability", mControllerBean.deviceCapability);
        // beaconEnable is added under the same position-2 test as in uploadMetaData, and the
        // upload result is only logged.
        if (TuyaBleUtil.parseBleDeviceCapability(mControllerBean.deviceCapability, 2)) {
            tmpData.put("beaconEnable", true);
        }
        JSONObject jsonObject = new JSONObject(tmpData);
        L.d(TAG, "backup: uploadDeviceMetaData,  metaData:" + jsonObject.toJSONString());
        configTokenService.uploadDeviceMetaData(mControllerBean.devId, jsonObject.toJSONString(), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean result, String s) {
                L.d(TAG, "uploadDeviceMetaData onFailure code = " + businessResponse.getErrorCode()
                        + ", msg = " + businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean result, String s) {
                L.d(TAG, "uploadDeviceMetaData isSuccess  = " + result);
            }
        });
    }

    private void updateFirmwareInfo() {
        String devId = mControllerBean.devId;
        if (devId == null) {
            return;
        }
        configTokenService.updateFirmwareInfo(devId, mControllerBean.dv,
                mControllerBean.pv, mControllerBean.mv, new Business.ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                        L.d(TAG, "firmwareUpgradeInfoUpdate onFailure code = " + businessResponse
                                .getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                        L.d(TAG, "firmwareUpgradeInfoUpdate isSuccess  = " + aBoolean);
                    }
                });
    }

    /**
     * After pairing, reports the OTA channel list and protocol version to the cloud. It is skipped
     * without a devId, and either outcome is only logged.
     */
    private void updateAllFirmwareInfo() {
        String devId = mControllerBean.devId;
        if (devId == null) {
            return;
        }
        configTokenService.updateAllFirmware(devId,
                mControllerBean.otaChannelList, mControllerBean.pv, new Business.ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, Boolean aBoolean,
                                          String s) {
                        L.e(TAG, "updateDeviceAllFirmwareInfo onFailure code = " + businessResponse
                                .getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean,
                                          String s) {
                        L.d(TAG, "updateDeviceAllFirmwareInfo isSuccess  = " + aBoolean);
                    }
                });
    }

}
