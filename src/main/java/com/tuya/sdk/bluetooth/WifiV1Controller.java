/*
 * Provisions a device's Wi-Fi over BLE. connectOrRegisterDevice reads ssid, password and token
 * from the pair parameters, and startConfig connects and checks the GATT service and
 * characteristics. enableNotify then subscribes and starts a delayed key exchange. Notification
 * packets are joined into frames for handleResponse: the 0xE0 reply yields sessionKey, the
 * encrypted network data goes out as an 0xE1 frame, and an accepted 0xE1 reply drops the link and
 * starts polling the cloud through checkResult until a device bound to the token is online.
 * configStatus and the queued work on mainHandler are shared by every step, and onConfigSuccess
 * and notifyError both end a session by setting idle and clearing that queue.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.analysis.BleWifiStatHelper;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.connect.bean.PairBean;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.sdk.blelib.utils.StringUtils;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.interior.config.bean.ConfigDevResp;
import com.tuya.smart.interior.device.bean.GwDevResp;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * @intro :config wifi v1
 */
public class WifiV1Controller implements DeviceController {
    public static final String TAG = "tyble_WifiV1Controller";
    /**
     * Values held by configStatus: idle between sessions, config-ing from startConfig until
     * onConfigSuccess or notifyError.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONFIG_ING = 1;

    /**
     * Device identity filled by setInfo; its params supply the Wi-Fi credentials, and devId and
     * devName are overwritten once the cloud reports the activated device.
     */
    public PairBean pairBean;
    /**
     * Atomic session state: connectOrRegisterDevice refuses to start while it is config-ing, and
     * the cloud callbacks check it so results arriving after the session ended are dropped.
     */
    public AtomicInteger configStatus;
    //配网成功与错误监听
    public final List<BleConfigListener> bleConfigListenerList;
    /**
     * Notification packets of the inbound frame being reassembled; cleared when a new 0xE0 or 0xE1
     * header arrives and after the joined frame is handed to handleResponse.
     */
    public List<byte[]> receivedFrames;
    /**
     * Outgoing pieces not yet written; replaced by each sendChunked call for a frame over 20 bytes
     * and null until the first such frame.
     */
    public List<byte[]> pendingChunks;
    /**
     * Code reported with the failure statistics; reset to empty by startConfig and set before
     * notifyError, e.g. "100" cancel, "101" connect or service failure, "102" characteristic
     * missing, "103" subscribe failure, "106" timeout, "107" rejected 0xE1 reply, or the server's
     * "EXPIRE".
     */
    public String errorCode;
    /**
     * Millisecond timestamp returned by activeValue; refreshed at start, on the connect response,
     * when polling begins and on success.
     */
    public long lastActiveTime;
    /**
     * Budget of 80 s from startConfig for the whole session, cloud polling included; the timeout
     * runnable reports "106" unless the handler queue was cleared first.
     */
    public static final long CONFIG_TIMEOUT = 80000L;
    /**
     * Wait of 4 s between dropping the BLE link and the first cloud poll.
     */
    public static final long RECONNECT_ELAY_TIME = 4000L;
    /**
     * Gap of 2 s between cloud polls and before sending the device key; halved to 1 s before
     * sending the config data.
     */
    public static final long RETRY_DELAY_TIME = 2000L;

    /**
     * Service looked up in the discovered profile; writeUuid and notifyUuid must both be
     * characteristics of this service or the session fails with "102".
     */
    public UUID serviceUuid;
    public UUID writeUuid;
    public UUID notifyUuid;
    /**
     * Start time used in onConfigSuccess to report the session length in whole seconds.
     */
    public long configStartTime;
    /**
     * Server error code from the latest failed token query; cleared at the start of each
     * checkResult, and when not blank notifyError passes it to the failure record.
     */
    public String statDevId;

    /**
     * Bytes still expected for the current inbound frame; while positive, packets without a new
     * header are appended, and a value of zero or below completes the frame.
     */
    public int remainingLength = 0;

    // 初始Key和IV
    public static byte[] defaultKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Passed as the second argument to AesCipher in the key exchange, and appended to the XOR
     * result before key derivation.
     */
    public static byte[] emptyIv = new byte[]{};
    /**
     * Sixteen-byte key derived from the device's 0xE0 reply; sendConfigData encrypts with it and
     * the 0xE1 reply is decrypted with it, so it is null until the handshake completes.
     */
    public byte[] sessionKey;

    // 配网信息
    public String token = "";
    /**
     * Copied from params by connectOrRegisterDevice and sent in the 0xE1 payload.
     */
    public String ssid = "";
    /**
     * Never null: a missing password in params is stored as an empty string.
     */
    public String password = "";

    /**
     * Bound to the main looper; every delayed step is posted here, so
     * removeCallbacksAndMessages(null) cancels the timeout, pending polls and pending sends
     * together.
     */
    public Handler mainHandler;
    /**
     * One shared instance is re-posted for each poll, so clearing the handler stops polling
     * wherever it is.
     */
    public Runnable checkResultRunnable = new Runnable() {
        @Override
        public void run() {
            checkResult();
        }
    };
    /**
     * Queries devices activated with the token and is told when one has been activated.
     */
    public ConfigTokenService tokenService;

    /**
     * Starts idle with an empty listener list; pendingChunks and sessionKey stay null until
     * needed.
     */
    public WifiV1Controller() {
        pairBean = new PairBean();
        receivedFrames = new ArrayList<>();
        configStatus = new AtomicInteger(STATUS_IDLE);
        errorCode = "";
        lastActiveTime = 0;
        bleConfigListenerList = new CopyOnWriteArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        serviceUuid = UUID.fromString("");
        writeUuid = UUID.fromString("");
        notifyUuid = UUID.fromString("");
        configStartTime = 0;
        statDevId = null;
        tokenService = new ConfigTokenService();
    }

    /**
     * Polls the cloud for a device activated with the token and re-posts itself every 2 s until
     * one is online, the server answers "EXPIRE", or the session ends.
     */
    private void checkResult() {
        L.i(TAG, "checkResult: ");
        statDevId = null;
        String checkToken = token;
        // Tokens of ten or more characters are cut to the eight characters at indexes 2 to 9, e.g.
        // a 12-character "ABCDEFGHIJKL" is queried as "CDEFGHIJ"; shorter tokens are sent whole.
        if (checkToken.length() >= 10) {
            checkToken = checkToken.substring(2, 10);
        }
        tokenService.queryConfigDevices(checkToken, new Business.ResultListener<ConfigDevResp>() {

            @Override
            public void onFailure(BusinessResponse bizResponse, ConfigDevResp bizResult, String apiName) {
                // The session may have timed out or been cancelled while the request was in
                // flight; late results are ignored.
                if (isIdle()) return;
                statDevId = bizResponse.getErrorCode();
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
                // Any error other than "EXPIRE" is retried in 2 s, so only an expired token ends
                // polling early; otherwise the 80 s timeout bounds it.
                if (!TextUtils.equals(bizResponse.getErrorCode(), "EXPIRE")) {
                    mainHandler.postDelayed(checkResultRunnable, RETRY_DELAY_TIME);
                } else {
                    errorCode = bizResponse.getErrorCode();
                    String recordMsg = "token check error msg = " + bizResponse.getErrorMsg() + ", code = " + bizResponse.getErrorCode();
                    notifyError(recordMsg);
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ConfigDevResp bizResult, String apiName) {
                if (isIdle()) return;
                // Only the first returned device is considered: online leads to queryDevice, while
                // offline or an empty list means another poll in 2 s.
                ArrayList<GwDevResp> list = bizResult.getSuccessDevices();
                if (list == null) {
                    list = new ArrayList<>();
                }
                L.i(TAG, "onCheckResult  size = " + list.size());
                if (list.size() > 0) {
                    if (list.get(0).isOnline) {
                        queryDevice(list.get(0).getId());
                    } else {
                        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("online");
                        mainHandler.postDelayed(checkResultRunnable, RETRY_DELAY_TIME);
                    }
                } else {
                    mainHandler.postDelayed(checkResultRunnable, RETRY_DELAY_TIME);
                }
            }
        });
    }

    private boolean isIdle() {
        return configStatus.get() == STATUS_IDLE;
    }

    /**
     * Fetches the full device record. On success it stores devId and devName, reports the
     * activation, caches the device under the current home and finishes the session. On error it
     * resumes polling.
     */
    private void queryDevice(String devId) {
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device");
        ModuleBusiness.INSTANCE.queryDev(devId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean result) {
                if (isIdle()) return;
                pairBean.devId = result.getDevId();
                pairBean.devName = result.getName();
                tokenService.onDeviceActivated(pairBean.devId);
                DeviceHomeCache.addDevice(TuyaBleManager.INSTANCE.getHomeId(), pairBean.devId);
                onConfigSuccess(result);
            }

            @Override
            public void onError(String code, String error) {
                if (isIdle()) return;
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device_failure");
                mainHandler.postDelayed(checkResultRunnable, RETRY_DELAY_TIME);
            }
        });
    }

    /**
     * Sets idle before clearing the handler so in-flight callbacks see the session as ended. The
     * reported cost is whole seconds, e.g. 23,500 ms gives 23.
     */
    private void onConfigSuccess(DeviceBean result) {
        lastActiveTime = System.currentTimeMillis();
        configStatus.set(STATUS_IDLE);
        mainHandler.removeCallbacksAndMessages(null);
        BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(true, "");
        int costTime = (int) (System.currentTimeMillis() - configStartTime) / 1000;
        BleWifiStatHelper.INSTANCE.onConfigStatEventSuccess(token, costTime, false, pairBean.productId, pairBean.uuid);
        // Each listener's onSuccess is called over a snapshot, with the stored uuid and the
        // fetched DeviceBean.
        synchronized (bleConfigListenerList) {
            List<BleConfigListener> list = new ArrayList<>(bleConfigListenerList);
            for (BleConfigListener listener : list) {
                listener.onSuccess(pairBean.uuid, result);

            }
            list.clear();
        }

    }

    /**
     * 异或运算 func
     *
     * @param data a byte data
     * @param key  a byte key
     * @return 异或运算的结果
     */
    private byte[] xorWithKey(byte[] data, byte[] key) {
        // Returns a fixed six-byte array holding data XOR key byte by byte at the same index. data
        // may be at most six bytes and key no shorter than data; shorter data leaves the trailing
        // bytes zero.
        byte[] result = new byte[6];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i]);
        }
        return result;
    }

    /**
     * 发送设备密钥
     *
     */
    private void sendDeviceKey() {
        // Builds the 0xE0 frame: a zero byte, the command, the length bytes of the encrypted
        // payload, the payload, then a one-byte checksum. The frame is then written in pieces.
        List<byte[]> chunks = new ArrayList<>();
        chunks.add(new byte[]{});
        chunks.add(new byte[]{0});
        chunks.add(new byte[]{(byte) 0xE0});
        byte[] data = AesCipher.encrypt(defaultKey, emptyIv);
        chunks.add(ByteArrayUtils.lengthToBytes(data.length));
        chunks.add(data);
        byte[] rawCmd = ByteArrayUtils.concatAll(chunks);
        int sum = 0;
        for (byte b : rawCmd) {
            sum += b & 0xFF;
        }
        // Checksum is the sum of all preceding bytes read as unsigned, modulo 256, e.g. a sum of
        // 755 gives 243 (0xF3).
        byte[] finalCmd = ByteArrayUtils.concat(rawCmd, new byte[]{(byte) (sum % 256)});
        L.d(TAG, "config: cmd = " + ByteArrayUtils.toHexString(finalCmd));
        sendChunked(finalCmd);
    }

    /**
     * 发送配网数据
     *
     */
    private void sendConfigData() {
        // Builds the 0xE1 frame with the same layout as sendDeviceKey, but the payload is the
        // credentials encrypted with sessionKey, so it may only run after handleResponse has
        // derived that key.
        List<byte[]> chunks = new ArrayList<>();
        chunks.add(new byte[]{});
        chunks.add(new byte[]{0});
        chunks.add(new byte[]{(byte) 0xE1});
        // 构造 plainText
        Map<String, String> json = new HashMap<>();
        json.put("ssid", ssid);
        json.put("passwd", password);
        json.put("token", token);
        // JSON object with keys ssid, passwd and token; a HashMap gives no fixed key order.
        byte[] jsonData = ByteArrayUtils.stringToBytes(new JSONObject(json).toString());
        byte[] encrypted = AesCipher.encrypt(jsonData, sessionKey);
        chunks.add(ByteArrayUtils.lengthToBytes(encrypted.length));
        chunks.add(encrypted);
        byte[] rawCmd = ByteArrayUtils.concatAll(chunks);
        int sum = 0;
        for (byte b : rawCmd) {
            sum += b & 0xFF;
        }
        byte[] finalCmd = ByteArrayUtils.concat(rawCmd, new byte[]{(byte) (sum % 256)});
        sendChunked(finalCmd);
    }

    /**
     * Subscribes to notifyUuid. A successful subscription starts the key exchange 2 s later; a
     * failed one ends the session with "103".
     */
    private void enableNotify() {
        BleClientManager.getInstance().getClient().notify(pairBean.address, serviceUuid, notifyUuid, new BleNotifyResponse() {
            @Override
            public void onNotify(String s, UUID uuid, UUID uuid1, byte[] value) {
                L.d(TAG, "onNotify() called with: value = [" + HexUtil.bytesToHexString(value) + "]");
                // A packet over five bytes whose index 3 is 0xE0 or 0xE1 starts a new frame and
                // discards any partial one. The expected length comes from bytes 4 and 5, and
                // remainingLength is that length less the payload bytes subArray takes from offset
                // 6.
                if (value.length > 5) {
                    int cmd = value[3] & 0xFF;
                    if (cmd == 0xE0) {
                        int dataLen = value[4] & 0xff00 | (value[5] & 0xFF) + 1;
                        byte[] data = ByteArrayUtils.subArray(value, 6, dataLen);
                        remainingLength = (dataLen - data.length);
                        receivedFrames.clear();
                        receivedFrames.add(value);
                    } else if (cmd == 0xE1) {
                        int dataLen = value[4] & 0xff00 | (value[5] & 0xFF) + 1;
                        byte[] data = ByteArrayUtils.subArray(value, 6, dataLen);
                        remainingLength = (dataLen - data.length);
                        receivedFrames.clear();
                        receivedFrames.add(value);
                    } else if (remainingLength > 0) {
                        receivedFrames.add(value);
                        remainingLength -= value.length;
                    }
                } else if (remainingLength > 0) {
                    receivedFrames.add(value);
                    remainingLength -= value.length;
                }

                // The joined frame goes to handleResponse, and remainingLength is reset so an
                // overshoot does not carry into the next frame.
                if (remainingLength <= 0 && receivedFrames.size() > 0) {
                    byte[] ret = ByteArrayUtils.concatAll(receivedFrames);
                    receivedFrames.clear();
                    handleResponse(ret);
                    remainingLength = 0;
                }
            }

            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    scheduleSendAuth();
                } else {
                    errorCode = "103";
                    notifyError(" notify error");
                }
            }
        });
    }

    /**
     * Called once the device accepts the config. It disconnects BLE and starts cloud polling after
     * 4 s; the 80 s timeout stays armed.
     */
    private void scheduleRetry() {
        lastActiveTime = System.currentTimeMillis();
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
        mainHandler.postDelayed(checkResultRunnable, RECONNECT_ELAY_TIME);
    }

    /**
     * Delays the first handshake write by 2 s after the notification subscription succeeds.
     */
    private void scheduleSendAuth() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendDeviceKey();
            }
        }, RETRY_DELAY_TIME);
    }

    /**
     * Frames over 20 bytes are split by ByteArrayUtils.splitBytes at 20 and queued, and only the
     * first piece is written now. A frame of 20 bytes or less is written as a single packet.
     */
    private void sendChunked(byte[] data) {
        if (data.length > 20) {
            byte[][] chunks = ByteArrayUtils.splitBytes(data, 20);
            pendingChunks = new ArrayList<>(Arrays.asList(chunks));
            sendNextChunk();
        } else {
            writePacket(data);
        }
    }

    /**
     * Each write's success callback calls this, so pieces go out one at a time in order; it does
     * nothing when the queue is null or empty.
     */
    private void sendNextChunk() {
        if (pendingChunks != null && pendingChunks.size() > 0) {
            writePacket(pendingChunks.remove(0)); // 发送下一个
        }
    }

    /**
     * Stores the device identity; isPaired becomes true exactly when devId is non-empty, and
     * params must carry ssid and token for connectOrRegisterDevice.
     */
    @Override
    public void setInfo(boolean ble, boolean mesh, String bleAddress, int deviceType, String localKey,
                        String devId, String uuid, String productId, String devName, boolean isBind,
                        boolean isShare, Map<String, Object> params) {
        pairBean.address = bleAddress;
        pairBean.deviceType = deviceType;
        pairBean.loginKey = localKey;
        pairBean.devId = devId;
        pairBean.isPaired = !TextUtils.isEmpty(devId);
        pairBean.uuid = uuid;
        pairBean.productId = productId;
        pairBean.devName = devName;
        pairBean.params = params;
        pairBean.isBind = isBind;
        pairBean.isShare = isShare;
    }

    @Override
    public String getDeviceId() {
        return pairBean.devId;
    }

    @Override
    public String getTag() {
        return pairBean.devName;
    }

    @Override
    public int getDeviceType() {
        return pairBean.deviceType;
    }

    @Override
    public String getDeviceUuid() {
        return pairBean.uuid;
    }


    @Override
    public boolean isInConfig() {
        return configStatus.get() == STATUS_CONFIG_ING;
    }


    @Override
    public void stopConfig() {
        // Ends the session through notifyError even when none is running, so listeners still
        // receive onFailure.
        errorCode = "100"; //user cancel
        notifyError("cancel config");
    }

    @Override
    public void activator() {

    }

    @Override
    public void registerBleActivatorListener(BleConfigListener bleConfigListener) {

    }

    @Override
    public void stopActivator() {

    }

    @Override
    public void registerTransferListener(OnBleDataTransferListener listener) {
        // not support
    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener listener) {
        // not support
    }

    @Override
    public void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
        // not support
    }

    @Override
    public void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
        // not support
    }

    @Override
    public void revChannel(int type, Map<String, Object> map, RevChannelCallback callback) {

    }

    @Override
    public void sendChannel(int type, Map<String, Object> map, SendChannelCallback callback) {

    }

    @Override
    public void registerBleConfigListener(BleConfigListener listener) {
        // Null listeners are ignored, and a listener already present by equals is not added twice;
        // no method in this class removes one.
        if (null == listener) {
            return;
        }
        if (!bleConfigListenerList.contains(listener)) {
            bleConfigListenerList.add(listener);
        }
    }

    @Override
    public void deviceFirmwareUpgrade(String firmwarePath, int channel, String mcuVer, OnBleUpgradeListener listener) {
        if (null != listener) {
            listener.onFail("error", "not support");
        }
    }

    @Override
    public void startDataChannel(DataChannelListener dataChannelListener) {
        // The listener is dereferenced without a check, so it must be non-null.
        dataChannelListener.onFail(-1, "not support");
    }

    @Override
    public void startDataChannel(String bleAddress, int deviceType, DataChannelListener dataChannelListener) {
        dataChannelListener.onFail(205201, "FUNCTION_NOT_SUPPORT");

    }

    @Override
    public void stopDataChannel() {

    }

    @Override
    public int getDeviceNetStatus() {
        // Fixed value of -1 whatever the connection state.
        return -1;
    }

    @Override
    public long activeValue() {
        return lastActiveTime;
    }

    @Override
    public void registerOnPreConnectListener(PreConnectListener listener) {

    }

    @Override
    public void unregisterOnPreConnectListener(PreConnectListener listener) {

    }

    @Override
    public void setControllerBean(ControllerBean controllerBean) {

    }

    @Override
    public void updateControllerBean(ControllerBean controllerBean) {

    }

    @Override
    public void uploadCache() {

    }

    @Override
    public boolean isPaired() {
        // Always false, independent of pairBean.isPaired.
        return false;
    }


    @Override
    public void unbindDevice(IResultCallback iResultCallback) {
        // Delegates to resetFactory, which reports "not support" through the callback.
        resetFactory(iResultCallback);
    }

    @Override
    public void connect() {
    }

    /**
     * Entry point for a session: returns at once if one is running; with an empty ssid or token it
     * reports "param error" without setting errorCode. With an empty BLE address it stores the
     * credentials but returns without notifying anyone.
     */
    @Override
    public void connectOrRegisterDevice() {
        L.d(TAG, "connectDevice() called " + this + ",address = " + pairBean.address);
        if (configStatus.get() == STATUS_CONFIG_ING) {
            L.e(TAG, "connectDevice: already for STATUS_CONFIG_ING");
            return;
        }
        Map<String, Object> params = pairBean.params;
        String securityKey = "";
        String ssidStr = "";
        String mac = "";
        String pwd = "";
        if (params != null) {
            ssidStr = (String) params.get("ssid");
            pwd = (String) params.get("password");
            securityKey = (String) params.get("token");
            mac = (String) params.get("mac");
        }
        if (TextUtils.isEmpty(ssidStr) || TextUtils.isEmpty(securityKey)) {
            notifyError("param error");
            return;
        }

        if (pwd == null) {
            pwd = "";
        }
        token = securityKey;
        ssid = ssidStr;
        password = pwd;
        if (TextUtils.isEmpty(pairBean.address)) {
            L.e(TAG, "checkAddress: address is null,");
            return;
        }
        startConfig();
    }


    @Override
    public void disconnectDevice() {
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
    }

    @Override
    public int requestRssi(BleRssiListener rssiListener) {
        // Returns 0 immediately; the RSSI arrives later, with success meaning a response code of
        // 0.
        BleClientManager.getInstance().getClient().readRssi(pairBean.address, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer value) {
                if (null != rssiListener) {
                    rssiListener.onResult(code == 0, value);
                }
            }
        });
        return 0;
    }

    @Override
    public void startIotDataTransfer(DevIotDataBean devIotDataBean, OnBleSendChannelListener onBleSendChannelListener) {
        // not support
    }

    @Override
    public void publishTransferData(byte[] bytes, IResultCallback iResultCallback) {
        // not support
        if (null != iResultCallback) {
            iResultCallback.onError("error", "not support");
        }
    }

    @Override
    public void sendDps(String dps, String callbackId, IResultCallback iResultCallback) {
        // The callback is dereferenced without a check and must be non-null.
        iResultCallback.onError("error", "not support");
    }

    @Override
    public void resetFactory(IResultCallback iResultCallback) {
        iResultCallback.onError("error", "not support");
    }

    @Override
    public void preConnect() {

    }

    @Override
    public void queryDps(List<String> list, IResultCallback iResultCallback) {
    }

    @Override
    public BLEDpResponseBean getAllDpBLEDpResponseBean() {
        // A new empty bean on each call; no data points are tracked here.
        return new BLEDpResponseBean();
    }

    /**
     * Marks the session running, resets errorCode and timestamps, opens the statistics record,
     * arms the 80 s timeout and connects with three connect retries (10 s each) and three
     * service-discovery retries (3 s each).
     */
    private void startConfig() {
        configStatus.set(STATUS_CONFIG_ING);
        errorCode = "";
        configStartTime = System.currentTimeMillis();
        lastActiveTime = System.currentTimeMillis();
        BleWifiStatHelper.INSTANCE.startBleWifiConfigRecord(token, false);
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
        BleWifiStatHelper.INSTANCE.onConfigStatEventStart(token, false);
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10 * 1000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(3 * 1000)
                .build();
        // Posted before connecting so it bounds every later stage, including cloud polling; only
        // clearing the handler in onConfigSuccess or notifyError cancels it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorCode = "106"; //time out
                notifyError("time out");
            }
        }, CONFIG_TIMEOUT);

        BleClientManager.getInstance().getClient().connect(pairBean.address, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                lastActiveTime = System.currentTimeMillis();
                if (code == 0) {
                    // A missing service is reported with "101", the same code as a failed
                    // connection.
                    BleGattService service = data.getService(serviceUuid);
                    if (service == null) {
                        errorCode = "101";
                        notifyError("pro file is null");
                        return;
                    }
                    boolean isWriteUuidFind = false;
                    boolean isNotifyUuidFind = false;
                    // Scans the service's characteristics for the write and notify UUIDs; both are
                    // needed before subscribing.
                    for (BleGattCharacter ch : service.getCharacters()) {
                        if (ch.getUuid().equals(writeUuid)) {
                            isWriteUuidFind = true;
                        } else if (ch.getUuid().equals(notifyUuid)) {
                            isNotifyUuidFind = true;
                        }
                    }
                    if (isWriteUuidFind && isNotifyUuidFind) {
                        enableNotify();
                    } else {
                        errorCode = "102";
                        notifyError("character error");
                    }
                } else {
                    errorCode = "101"; //connect error
                    notifyError("connect error");
                }
            }
        });

    }

    /**
     * Writes one packet to writeUuid. Success advances the chunk queue; failure ends the session
     * without setting errorCode, so the record carries the value already held.
     */
    private void writePacket(byte[] data) {
        L.d(TAG, "sendPeData: write = " + HexUtil.bytesToHexString(data));
        BleClientManager.getInstance().getClient().write(pairBean.address, serviceUuid, writeUuid, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                L.d(TAG, "onResponse: code = " + code);
                if (code == 0) {
                    sendNextChunk();
                } else {
                    String recordMsg = "send per data Error " + ByteArrayUtils.toHexString(data);
                    notifyError(recordMsg);
                }
            }
        });
    }

    private void handleResponse(byte[] response) {
        // Frames shorter than five bytes are ignored, as are commands other than 0xE0 and 0xE1.
        if (response.length < 5) {
            return;
        }
        int cmd = response[3] & 0xff;
        if (cmd == 0xE0) {
            // Payload length is read from bytes 4 and 5 and the payload starts at offset 6.
            byte[] encData = ByteArrayUtils.subArray(response, 6, response[4] & 0xff00 | response[5] & 0xFF);
            byte[] decData = AesCipher.decrypt(encData, emptyIv);
            // 拼接最终 session key
            byte[] tmpKey = xorWithKey(decData, defaultKey);
            byte[] plainData = ByteArrayUtils.concat(tmpKey, emptyIv);
            sessionKey = new byte[16];
            // KeyCipher.deriveKey fills the 16-byte sessionKey from the XOR result joined with
            // emptyIv; the config data is then sent 1 s later.
            KeyCipher.deriveKey(plainData, sessionKey);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendConfigData();
                }
            }, RETRY_DELAY_TIME / 2);
        } else if (cmd == 0xE1) {
            byte[] encData = ByteArrayUtils.subArray(response, 6, response[4] & 0xff00 | response[5] & 0xFF);
            byte[] decData = AesCipher.decrypt(encData, sessionKey);
            L.e(TAG, "parase 0xE1 onNotify: data = " + ByteArrayUtils.toHexString(decData));
            // A decrypted reply of exactly one zero byte means the device accepted the config; any
            // other content ends the session with "107".
            if (Arrays.equals(decData, new byte[]{0})) {
                scheduleRetry();
            } else {
                errorCode = "107";
                notifyError("parse not right");
            }
        }
    }

    /**
     * Single failure path: sets idle, disconnects, clears all queued handler work, closes the
     * statistics record (with statDevId when set) and calls each listener's onFailure with code
     * -1. It runs even when already idle, so listeners can get a repeated failure.
     */
    private void notifyError(String msg) {
        L.e(TAG, "notifyError: msg = " + msg);
        configStatus.set(STATUS_IDLE);
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
        mainHandler.removeCallbacksAndMessages(null);
        if (StringUtils.isNotBlank(statDevId)) {
            BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false, errorCode, statDevId);
        } else {
            BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false, errorCode);
        }
        BleWifiStatHelper.INSTANCE.onConfigStatEventFailure(token, errorCode, false, pairBean.productId, pairBean.uuid);
        synchronized (bleConfigListenerList) {
            List<BleConfigListener> listenerList = new ArrayList<>(bleConfigListenerList);
            for (BleConfigListener bleConfigListener : listenerList) {
                bleConfigListener.onFailure(pairBean.devId, pairBean.uuid, pairBean.devName, pairBean.isForce, -1, msg, null);
            }
            listenerList.clear();
        }
    }

}
