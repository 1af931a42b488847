/*
 * Runs one device's command exchange over a GATT link held by the inner GattLink. onConnectStart
 * opens the link. request frames each command and parks its callback and timeout under the frame's
 * sequence. onBytes rebuilds frames from notification bytes, and onPacket sends each one either to
 * the waiting callback or to the subclass hooks and transfer listeners. The pending and timeouts
 * arrays are shared state and are cleared together by answer, by a write failure and by linkLost.
 * No request goes out until the link is up: while isDirectConnected is false, request fails at
 * once with DEVICE_NOT_CONNECTED.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.sdk.api.IResultCallback;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * The GATT side of a BLE controller. Its protocol delegate connects to the device (service check,
 * notifications) and writes for it; the controller exchanges {@link Packet} frames with the
 * device: each request carries a fresh sequence and is answered by a frame with the same code and
 * sequence, or fails after {@link #REQUEST_TIMEOUT_MS}. Frames longer than the link's 20-byte
 * payload go out in pieces, one write at a time, and come in the same way. The device also
 * sends frames of its own: data-point reports, requests for cloud data, its network status.
 * Subclasses get the steps through the on* hooks.
 */
public abstract class BaseBleController implements DeviceController, Handler.Callback {
    public static final String TAG = "tyble_BaseBleController";

    /**
     * Frame codes. onPacket treats CMD_DP_REPORT, CMD_CLOUD_REQUEST and CMD_NET_STATUS as sent by
     * the device on its own. It treats CMD_TRANSFER as either kind, and every other code as the
     * answer to a request with the same sequence.
     */
    public static final byte CMD_INFO = 0, CMD_PAIR = 1, CMD_DPS = 2, CMD_DP_REPORT = 3, CMD_DP_QUERY = 4,
            CMD_UNBIND = 5, CMD_RESET = 6, CMD_COMMAND = 7, CMD_CONFIG = 8, CMD_ACTIVATE = 9, CMD_CHANNEL = 10,
            CMD_WIFI_INFO = 11, CMD_TIME = 12, CMD_CLOUD_REQUEST = 13, CMD_NET_STATUS = 14, CMD_OTA_DATA = 15,
            CMD_OTA_END = 16, CMD_TRANSFER = 17;
    /**
     * Counted from when request queues the frame, not from when it is written, so time spent
     * waiting behind earlier writes is part of it.
     */
    public static final long REQUEST_TIMEOUT_MS = 10000;
    /**
     * Connect timeout handed to the ConnectBuilder in GattLink.assembleConnectBuilder.
     */
    public static final long LINK_TIMEOUT_MS = 40000;
    /**
     * Firmware bytes per CMD_OTA_DATA frame. Each frame also carries a 4-byte offset, so its
     * payload is at most 260 bytes.
     */
    public static final int OTA_CHUNK = 256;

    /**
     * Replaced whole by updateControllerBean. setInfo builds a fresh bean, so values stored
     * earlier by afterDeviceInfo (dv, pv, mv, authKey, capability) are not carried over.
     */
    public ControllerBean mControllerBean = new ControllerBean();
    public final DeviceState deviceStatus = new DeviceState();
    public final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    public final ConfigTokenService configTokenService = new ConfigTokenService();
    public final DpCacheManager dpCacheManager = new DpCacheManager(mainHandler);
    private final GattLink link = new GattLink();
    /**
     * The same GattLink object as link, exposed under the delegate type; calls through it reach
     * the overrides in GattLink.
     */
    public final ProtocolDelegate businessCallback = link;
    /**
     * First byte of the last CMD_NET_STATUS frame, taken as a signed byte (0xFF reads as -1), or 0
     * when that frame had no data.
     */
    public int deviceNetStatus;
    public long configSuccessTime;

    /**
     * Set when startConnectAction succeeds. Cleared by a DISCONNECT status or by
     * GattLink.disconnectBleConnectAction.
     */
    private boolean linked;
    /**
     * Callback of each request still in flight, keyed by its sequence. Each entry is removed
     * before its callback runs, so a callback is called at most once.
     */
    private final SparseArray<ActionResponse<byte[]>> pending = new SparseArray<>();
    /**
     * The exact runnable posted for each sequence, so cancelTimeout can take it back off
     * mainHandler.
     */
    private final SparseArray<Runnable> timeouts = new SparseArray<>();
    /**
     * Last sequence as two bytes. request advances it before every frame, including frames that
     * expect no answer.
     */
    private byte[] sequence = {0, 0};
    /**
     * Tail of a frame not yet complete, kept between notifications; onConnectStart empties it.
     */
    private byte[] received = new byte[0];
    /**
     * Copy-on-write, so onPacket can loop over the listeners while others register or unregister.
     */
    private final List<OnBleDataTransferListener> transferListeners = new CopyOnWriteArrayList<>();

    public abstract void onDeviceInfo(DeviceInfo info);

    /**
     * Called by pairDevice with the outcome of CMD_PAIR.
     */
    public abstract void onPairResult(PairRep rep);

    /**
     * Called right after the link comes up, with the bean's loginKey. Requests already work at
     * that point.
     */
    public abstract void onAuthRequired(String loginKey);

    /**
     * Called for each CMD_DP_REPORT frame.
     */
    public abstract void onBleDpsReceived(BleDpsData data);

    /**
     * Called for each CMD_CLOUD_REQUEST frame; the reply goes back through
     * GattLink.onBusinessResult.
     */
    public abstract void onBusinessResult(BusinessResult result);

    /**
     * Called with deviceNetStatus for each CMD_NET_STATUS frame.
     */
    public abstract void onMultiModeStatus(int type);

    /**
     * Status is "CONNECTED" or "DISCONNECT" here.
     */
    public abstract void onStatusChange(String devId, String status);

    /**
     * startRegister reports any failure through this hook, timeouts included.
     */
    public abstract void onError(int code, String errorMessage);

    /**
     * Only a failed startConnectAction lands here; linked stays false.
     */
    public abstract void onConnectFailure(int code, String errorMessage);

    /**
     * pairDevice's transport errors, timeouts and link loss land here, not in onPairResult.
     */
    public abstract void onFailure(int code, String errorMessage);

    @Override
    public void setControllerBean(ControllerBean controllerBean) {
        // Routed through updateControllerBean so a subclass overriding it sees every bean change.
        updateControllerBean(controllerBean);
    }

    @Override
    public void updateControllerBean(ControllerBean controllerBean) {
        mControllerBean = controllerBean;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false; the controller itself only posts runnables to mainHandler.
        return false;
    }

    @Override
    public void connectOrRegisterDevice() {
        // A null or empty devId takes the activator path; any other devId takes connect.
        if (TextUtils.isEmpty(mControllerBean.devId)) {
            activator();
        } else {
            connect();
        }
    }

    @Override
    public void setInfo(boolean supportV3, boolean isShare, String devId, int deviceType, String uuid, String macAddress,
                        String productId, String localKey, String sdkVersion, boolean registerV2, boolean focusConnect,
                        Map<String, Object> serviceSupportFeatureMap) {
        // A new bean replaces the old one entirely. Fields not set below keep a fresh
        // ControllerBean's values.
        ControllerBean bean = new ControllerBean();
        bean.isShare = isShare;
        bean.devId = devId;
        bean.deviceType = deviceType;
        bean.uuid = uuid;
        bean.address = macAddress;
        bean.productId = productId;
        // The local key is stored as loginKey, which onConnectStart later hands to onAuthRequired.
        bean.loginKey = localKey;
        bean.isForce = focusConnect;
        bean.params = serviceSupportFeatureMap;
        updateControllerBean(bean);
    }

    @Override
    public int getDeviceType() {
        return mControllerBean.deviceType;
    }

    @Override
    public String getDeviceId() {
        return mControllerBean.devId;
    }

    @Override
    public String getDeviceUuid() {
        return mControllerBean.uuid;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public BLEDpResponseBean getAllDpBLEDpResponseBean() {
        BLEDpResponseBean bean = new BLEDpResponseBean();
        // A new response bean is built on every call from the cache for the current devId.
        bean.putAll(dpCacheManager.getDps(mControllerBean.devId));
        return bean;
    }

    @Override
    public long activeValue() {
        return configSuccessTime;
    }

    /** Transparent data for the device; its answers go to the transfer listeners. */
    @Override
    public void publishTransferData(byte[] data, IResultCallback callback) {
        // The answer is matched in onPacket's CMD_TRANSFER branch by sequence, and its bytes are
        // discarded. callback may be null, but a timeout is still armed, because request always
        // gets a non-null response here.
        request(CMD_TRANSFER, data, new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) callback.onError(String.valueOf(code), msg);
            }
        });
    }

    @Override
    public void registerTransferListener(OnBleDataTransferListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !transferListeners.contains(listener)) {
            transferListeners.add(listener);
        }
    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener listener) {
        transferListeners.remove(listener);
    }

    @Override
    public int requestRssi(BleRssiListener listener) {
        // Reads asynchronously and returns 0 at once. A code of 0 from the client becomes success.
        // listener must not be null, because the lambda calls it.
        BleClientManager.getInstance().getClient().readRssi(mControllerBean.address,
                (code, rssi) -> listener.onResult(code == 0, rssi));
        return 0;
    }

    /** These devices keep no history for a data channel. */
    @Override
    public void startDataChannel(DataChannelListener listener) {
        if (listener != null) {
            // 205201 is this controller's code for an unsupported function.
            listener.onFail(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void startDataChannel(String dataId, int timeout, DataChannelListener listener) {
        // Refused the same way whatever dataId and timeout are.
        startDataChannel(listener);
    }

    @Override
    public void stopDataChannel() {
    }

    @Override
    public void startIotDataTransfer(DevIotDataBean data, OnBleSendChannelListener listener) {
        if (listener != null) {
            listener.onError(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void registerBleConfigListener(BleConfigListener listener) {
        registerBleActivatorListener(listener);
    }

    @Override
    public void stopConfig() {
        stopActivator();
    }

    /** Reports go to the cache and the event bus as they arrive: nothing waits for upload. */
    @Override
    public void uploadCache() {
    }

    public void addLog(String log) {
        // The log is filed under the device's address.
        LogCenter.INSTANCE.writeBleLog(mControllerBean.address, log);
    }

    /** The GATT link to the device is up. */
    public boolean isDirectConnected() {
        // linked alone is not enough; the delegate's physical status must also read 2.
        return linked && link.getBlePhyConnectStatus() == 2;
    }

    /**
     * Opens the link through the protocol delegate (service check, notifications); once the
     * device's answers can arrive, asks the subclass about the auth key.
     */
    public void onConnectStart() {
        // Drops any earlier link first. GattLink's override clears linked and fails old requests
        // with CONNECT_BREAK, so a reconnect leaves no callback waiting.
        link.disconnectBleConnectAction();
        // The delegate gets the address and autoConnect flag before connecting.
        // assembleConnectBuilder reads them from the bean as well.
        link.mMac = mControllerBean.address;
        link.mConnectOpt.macAddress = mControllerBean.address;
        link.mConnectOpt.autoConnect = mControllerBean.autoConnect;
        // Bytes half-received on an earlier link must not be joined to the new link's frames.
        received = new byte[0];
        link.registerConnectStatusListener((mac, status) -> {
            // The check on linked means a drop that follows an explicit disconnect, which already
            // cleared linked and failed requests, is not reported a second time.
            if ("DISCONNECT".equals(status) && linked) {
                linked = false;
                linkLost();
                onStatusChange(mControllerBean.devId, "DISCONNECT");
            }
        });
        link.startConnectAction(new ActionResponse<String>() {
            @Override
            public void onSuccess(String device) {
                // Set before onAuthRequired so the subclass can send requests from inside that
                // hook.
                linked = true;
                onStatusChange(mControllerBean.devId, "CONNECTED");
                onAuthRequired(mControllerBean.loginKey);
            }

            @Override
            public void onError(int code, String msg) {
                onConnectFailure(code, msg);
            }
        });
    }

    /** Asks the device who it is; random is the cloud's challenge for it, when there is one. */
    public void startRegister(String random) {
        // A null or empty random sends an empty payload.
        byte[] data = TextUtils.isEmpty(random) ? new byte[0] : random.getBytes(StandardCharsets.UTF_8);
        request(CMD_INFO, data, new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                // The answer is UTF-8 JSON. A missing boolean key reads as false, and a missing
                // string key reads as null.
                JSONObject j = JSON.parseObject(new String(answer, StandardCharsets.UTF_8));
                DeviceInfo info = new DeviceInfo();
                info.isBound = j.getBooleanValue("bound");
                info.needBeaconKey = j.getBooleanValue("needBeaconKey");
                info.bluetoothCapability = j.getString("capability");
                info.deviceVersion = j.getString("dv");
                info.protocolVersion = j.getString("pv");
                info.mcuVersion = j.getString("mv");
                info.authKey = j.getString("authKey");
                onDeviceInfo(info);
            }

            @Override
            public void onError(int code, String msg) {
                // Every failure, whether not connected, write failure, timeout or link loss,
                // becomes the single code 205204.
                BaseBleController.this.onError(205204, "FETCH_DEVICE_INFO_ERROR");
            }
        });
    }

    /** Keeps what the device said of itself in the controller's settings. */
    public void afterDeviceInfo(DeviceInfo info) {
        // Versions are always overwritten, even with null. The authKey and capability below are
        // kept when the device sends none.
        mControllerBean.dv = info.deviceVersion;
        mControllerBean.pv = info.protocolVersion;
        mControllerBean.mv = info.mcuVersion;
        if (!TextUtils.isEmpty(info.authKey)) {
            mControllerBean.authKey = info.authKey;
        }
        if (!TextUtils.isEmpty(info.bluetoothCapability)) {
            mControllerBean.deviceCapability = info.bluetoothCapability;
        }
        mControllerBean.needBeaconKey = info.needBeaconKey;
    }

    public void pairDevice(PairParam param) {
        JSONObject j = new JSONObject();
        j.put("devId", param.devId);
        j.put("uuid", param.uuid);
        // Falls back to the delegate's stored local key when the caller gives no loginKey.
        j.put("loginKey", param.loginKey != null ? param.loginKey : link.securityRaw.localKey);
        j.put("beaconKey", param.beaconKey);
        j.put("flag", param.flag);
        request(CMD_PAIR, j.toJSONString().getBytes(StandardCharsets.UTF_8), new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                PairRep rep = new PairRep();
                // Success only when the first answer byte is 0. An empty answer has status -1 and
                // counts as a failure.
                rep.success = status(answer) == 0;
                onPairResult(rep);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }
        });
    }

    public void publishDps(String devId, String dps, ActionResponse<Boolean> response) {
        // accepted turns a non-zero status into error 205222. The statusOk wrappers below instead
        // deliver false as a success value. The dps string is sent as is, UTF-8 encoded.
        request(CMD_DPS, dps.getBytes(StandardCharsets.UTF_8), accepted(response));
    }

    public void queryDpList(List<String> dpIds, ActionResponse<Boolean> response) {
        // The id list is sent as a JSON array. GattLink.syncDeviceAllDps passes an empty one.
        request(CMD_DP_QUERY, JSON.toJSONString(dpIds).getBytes(StandardCharsets.UTF_8), accepted(response));
    }

    public void sendDpMap(Map<String, Object> map, ActionResponse<Boolean> response) {
        request(CMD_DPS, json(map), statusOk(response));
    }

    public void sendCommandMap(Map<String, Object> map, ActionResponse<Boolean> response) {
        request(CMD_COMMAND, json(map), statusOk(response));
    }

    public void sendConfigMap(Map<String, Object> map, ActionResponse<Boolean> response) {
        request(CMD_CONFIG, json(map), statusOk(response));
    }

    /** Activation data for the device (Wi-Fi credentials, token). */
    public void sendActivateMap(Map<String, Object> map, ActionResponse<Boolean> response) {
        request(CMD_ACTIVATE, json(map), statusOk(response));
    }

    /** Tells the device the app is about to drop the link. */
    public void sendChannelRaw(ActionResponse<Boolean> response) {
        request(CMD_CHANNEL, new byte[0], statusOk(response));
    }

    public void queryWiFiInfoRaw(ActionResponse<WiFiDevInfo> response) {
        request(CMD_WIFI_INFO, new byte[0], new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                WiFiDevInfo info = new WiFiDevInfo();
                // Every key of the JSON answer is copied into the info map.
                info.putAll(JSON.parseObject(new String(answer, StandardCharsets.UTF_8)));
                response.onSuccess(info);
            }

            @Override
            public void onError(int code, String msg) {
                response.onError(code, msg);
            }
        });
    }

    /** Factory reset. */
    public void sendActivateInfo(ActionResponse<Boolean> response) {
        request(CMD_RESET, new byte[0], accepted(response));
    }

    /** Unbinds the device from its owner. */
    public void sendMapWithResultCallback(ActionResponse<Boolean> response) {
        request(CMD_UNBIND, new byte[0], accepted(response));
    }

    /** Gives the device the cloud's time. */
    public void notifyUpdateTime() {
        // The time is taken as seconds and sent as 8 big-endian bytes of milliseconds: 1700000000
        // s goes out as 1700000000000. With no response, nothing times out, and if the link is
        // down the time is dropped silently.
        configTokenService.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse r, Long seconds, String api) {
                L.e(TAG, "server time: " + r.getErrorCode());
            }

            @Override
            public void onSuccess(BusinessResponse r, Long seconds, String api) {
                request(CMD_TIME, ByteBuffer.allocate(8).putLong(seconds * 1000).array(), null);
            }
        });
    }

    /** After an upgrade the device restarts: the link is closed. */
    public void finishUpgrade() {
        // This runs GattLink's override, so linked is cleared and every pending request fails with
        // CONNECT_BREAK.
        businessCallback.disconnectBleConnectAction();
    }

    // ---- frames ----

    private static byte[] json(Map<String, Object> map) {
        return new JSONObject(map).toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static int status(byte[] answer) {
        // The first byte is read unsigned (0..255). An empty answer gives -1, which never equals
        // the success value 0.
        return answer.length == 0 ? -1 : answer[0] & 0xff;
    }

    /** Success when the device took the request; a refusal is an error. */
    private static ActionResponse<byte[]> accepted(ActionResponse<Boolean> r) {
        return new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                if (status(answer) == 0) {
                    r.onSuccess(true);
                } else {
                    r.onError(205222, "DEVICE_RECEIVE_ERROR");
                }
            }

            @Override
            public void onError(int code, String msg) {
                r.onError(code, msg);
            }
        };
    }

    /** Whether the device took the request, as the value. */
    private static ActionResponse<byte[]> statusOk(ActionResponse<Boolean> r) {
        return new ActionResponse<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                r.onSuccess(status(answer) == 0);
            }

            @Override
            public void onError(int code, String msg) {
                r.onError(code, msg);
            }
        };
    }

    private void request(byte code, byte[] data, ActionResponse<byte[]> response) {
        // The error is posted, not called directly, so the caller never gets its callback before
        // request returns. A null response gets nothing.
        if (!isDirectConnected()) {
            if (response != null) {
                mainHandler.post(() -> response.onError(205221, "DEVICE_NOT_CONNECTED"));
            }
            return;
        }
        sequence = ShortSequenceCodec.nextSequence(sequence);
        int seq = ShortSequenceCodec.readUnsignedShort(sequence);
        if (response != null) {
            // The timeout goes through answer with null, which only fires WAIT_DEVICE_TIMEOUT if
            // the request is still pending.
            Runnable timeout = () -> answer(seq, null);
            pending.put(seq, response);
            timeouts.put(seq, timeout);
            mainHandler.postDelayed(timeout, REQUEST_TIMEOUT_MS);
        }
        // The length field is the payload length; the frame's encoding is left to PacketBuilder
        // and Packet.toBytes.
        send(new PacketBuilder().setCode(code).setSequence(seq).setData(data).setLength(data.length).build(),
                new ActionResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean ok) {
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // The write result is handled on mainHandler. The identity check skips it
                        // if an answer, a timeout or linkLost already finished this request, or if
                        // another request now holds the sequence.
                        mainHandler.post(() -> {
                            if (response != null && pending.get(seq) == response) {
                                pending.remove(seq);
                                cancelTimeout(seq);
                                response.onError(errorCode, msg);
                            }
                        });
                    }
                });
    }

    private void send(Packet packet) {
        send(packet, null);
    }

    private void send(Packet packet, ActionResponse<Boolean> response) {
        // Writes are queued on the delegate, which sends them in turn. A write that succeeds only
        // means the bytes went out, not that an answer came.
        link.addXRequest(new XRequest(packet.toBytes(), new XResponse() {
            @Override
            public void onCommandSuccess() {
                if (response != null) {
                    response.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception e) {
                // Every write failure is logged. send(packet) passes no response, so nothing else
                // learns of it.
                L.e(TAG, "write failed: " + e.getMessage());
                if (response != null) {
                    response.onError(205200, "SEND_COMMAND_ERROR");
                }
            }
        }));
    }

    /** A request's answer, or (answer null) its timeout. */
    private void answer(int seq, byte[] answer) {
        // Unknown or already finished sequences are ignored, so an answer arriving after its
        // timeout is dropped.
        ActionResponse<byte[]> r = pending.get(seq);
        if (r == null) {
            return;
        }
        pending.remove(seq);
        cancelTimeout(seq);
        if (answer == null) {
            r.onError(205220, "WAIT_DEVICE_TIMEOUT");
        } else {
            r.onSuccess(answer);
        }
    }

    private void linkLost() {
        // Takes index 0 until the array is empty, removing each entry and its timer before calling
        // its callback with CONNECT_BREAK.
        while (pending.size() > 0) {
            int seq = pending.keyAt(0);
            ActionResponse<byte[]> r = pending.valueAt(0);
            pending.removeAt(0);
            cancelTimeout(seq);
            r.onError(205224, "CONNECT_BREAK");
        }
    }

    private void cancelTimeout(int seq) {
        Runnable t = timeouts.get(seq);
        if (t != null) {
            timeouts.remove(seq);
            mainHandler.removeCallbacks(t);
        }
    }

    private void onBytes(byte[] value) {
        // Joins the leftover with the new chunk. With 10 bytes left over and a 20-byte
        // notification, all is 30 bytes.
        byte[] all = new byte[received.length + value.length];
        System.arraycopy(received, 0, all, 0, received.length);
        System.arraycopy(value, 0, all, received.length, value.length);
        Packet p;
        // Loops while a whole frame parses, so one notification can finish several frames. What is
        // left, a partial frame or nothing, waits in received.
        while ((p = Packet.parse(all)) != null) {
            // A parsed frame starts at index 0 and takes HEADER plus its data length. In the
            // example, 30 − HEADER − n bytes remain and are tried again.
            int used = Packet.HEADER + p.data.length;
            byte[] rest = new byte[all.length - used];
            System.arraycopy(all, used, rest, 0, rest.length);
            all = rest;
            // The buffer is cut before dispatch, so the frame is not read again whatever its
            // handler does.
            onPacket(p);
        }
        received = all;
    }

    private void onPacket(Packet p) {
        switch (p.code) {
            case CMD_DP_REPORT:
                JSONObject report = JSON.parseObject(new String(p.data, StandardCharsets.UTF_8));
                // Without a "t" key the phone's current time in milliseconds stands in.
                long time = report.containsKey("t") ? report.getLongValue("t") : System.currentTimeMillis();
                onBleDpsReceived(new BleDpsData(mControllerBean.devId, mControllerBean.uuid,
                        report.getJSONObject("dps").toJSONString(), time));
                break;
            case CMD_CLOUD_REQUEST:
                // The type is the first data byte (signed), or -1 if there is none. The frame's
                // sequence becomes the index that GattLink.onBusinessResult echoes back.
                BusinessResult result = new BusinessResult(p.data.length == 0 ? -1 : p.data[0], p.sequence);
                // Any bytes after the type are the request text, decoded as UTF-8.
                if (p.data.length > 1) {
                    result.setResult(new String(p.data, 1, p.data.length - 1, StandardCharsets.UTF_8));
                }
                onBusinessResult(result);
                break;
            case CMD_TRANSFER:
                // A CMD_TRANSFER frame answers a request when its sequence is pending. Otherwise
                // it is device data and goes to every transfer listener.
                if (pending.get(p.sequence) != null) {
                    answer(p.sequence, p.data);
                } else {
                    for (OnBleDataTransferListener l : transferListeners) {
                        l.onReceive(p.data);
                    }
                }
                break;
            case CMD_NET_STATUS:
                deviceNetStatus = p.data.length == 0 ? 0 : p.data[0];
                onMultiModeStatus(deviceNetStatus);
                break;
            default:
                // Any other code is an answer by sequence; with no matching request it is ignored.
                answer(p.sequence, p.data);
        }
    }

    /** The device link as the controller's protocol delegate (keys and listeners as AbsProtocolDelegate keeps them). */
    private final class GattLink extends AbsProtocolDelegate {
        GattLink() {
            super(new ConnectOption());
        }

        @Override
        public ConnectBuilder assembleConnectBuilder() {
            // Built from the bean as it is when connecting. This delegate is both notify handler
            // and status listener, so notifications reach onFrameReceived.
            return new ConnectBuilder.Builder().setAddress(mControllerBean.address)
                    .addCommunicationService(new ConnectOptions.TuyaUUID(BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID))
                    .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.NOTIFY_SERVICE_UUID, BleUuids.NOTIFY_CHARACTER_UUID))
                    .setNotifyDelegate(this).setStatusChangedListener(this).setTimeout(LINK_TIMEOUT_MS)
                    .setAutoConnect(mControllerBean.autoConnect).build();
        }

        @Override
        public void onFrameReceived(UUID service, UUID character, byte[] value) {
            onBytes(value);
        }

        @Override
        public void syncDeviceAllDps(ActionResponse<String> response) {
            // Success carries an empty string; it only says the device took the query.
            BaseBleController.this.queryDpList(Collections.emptyList(), new ActionResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean ok) {
                    response.onSuccess("");
                }

                @Override
                public void onError(int code, String msg) {
                    response.onError(code, msg);
                }
            });
        }

        @Override
        public void unbindDevice(ActionResponse<Boolean> response) {
            // sendMapWithResultCallback sends CMD_UNBIND.
            BaseBleController.this.sendMapWithResultCallback(response);
        }

        @Override
        public void resetDevice(ActionResponse<Boolean> response) {
            // sendActivateInfo sends CMD_RESET.
            BaseBleController.this.sendActivateInfo(response);
        }

        @Override
        public void startDataChannel(String productKey, int channelId, DataChannelListener listener) {
            BaseBleController.this.startDataChannel(listener);
        }

        @Override
        public void disconnectBleConnectAction() {
            // linked is cleared first, so request refuses new work at once and the status listener
            // skips its DISCONNECT handling. linkLost then fails what is still pending.
            linked = false;
            super.disconnectBleConnectAction();
            linkLost();
        }

        /** Answers the device's request for cloud data: its type, then the data (bytes, a time, or a failure code). */
        @Override
        public void onBusinessResult(BusinessResult result, ActionResponse<Boolean> response) {
            Object r = result.getResult();
            // A byte[] goes out as is, and a Long as 8 big-endian bytes. An Integer keeps its low
            // byte, so 300 becomes 44. Anything else, null included, becomes the single byte 1.
            byte[] data = r instanceof byte[] ? (byte[]) r
                    : r instanceof Long ? ByteBuffer.allocate(8).putLong((Long) r).array()
                    : new byte[]{(byte) (r instanceof Integer ? (Integer) r : 1)};
            byte[] out = new byte[data.length + 1];
            // The type is cut to one byte and put before the data.
            out[0] = (byte) result.getType();
            System.arraycopy(data, 0, out, 1, data.length);
            // Reuses the device's sequence so the device can pair the reply with its own request.
            // No pending entry is made, so response only learns the write result.
            send(new PacketBuilder().setCode(CMD_CLOUD_REQUEST).setSequence(result.getIndex())
                    .setData(out).setLength(out.length).build(), response);
        }

        /** Sends the firmware in pieces (offset, bytes), then its size and CRC-32 with the version. */
        @Override
        public void otaDevice(OtaParam param, OtaActionResponse response) {
            response.onReady(-1);
            sendOta(param, 0, response);
        }

        private void sendOta(OtaParam param, int offset, OtaActionResponse response) {
            // All pieces were accepted. The end frame is the 4-byte size, the low 32 bits of the
            // CRC-32, then the name's UTF-8 bytes: 1000 bytes of firmware with name "1.2" give an
            // 11-byte payload.
            if (offset >= param.data.length) {
                CRC32 crc = new CRC32();
                crc.update(param.data);
                byte[] version = param.name == null ? new byte[0] : param.name.getBytes(StandardCharsets.UTF_8);
                byte[] end = ByteBuffer.allocate(8 + version.length).putInt(param.data.length)
                        .putInt((int) crc.getValue()).put(version).array();
                request(CMD_OTA_END, end, new ActionResponse<byte[]>() {
                    @Override
                    public void onSuccess(byte[] answer) {
                        if (status(answer) == 0) {
                            // Success reports param.type.
                            response.onSuccess(param.type);
                        } else {
                            response.onError(205214, "OTA_REJECTED");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        response.onError(code, msg);
                    }
                });
                return;
            }
            // Pieces go one at a time, the next only after the device accepts the last. For 600
            // bytes: offsets 0, 256 and 512 with lengths 256, 256 and 88, then the end frame.
            int len = Math.min(OTA_CHUNK, param.data.length - offset);
            byte[] piece = ByteBuffer.allocate(4 + len).putInt(offset).put(param.data, offset, len).array();
            request(CMD_OTA_DATA, piece, new ActionResponse<byte[]>() {
                @Override
                public void onSuccess(byte[] answer) {
                    if (status(answer) != 0) {
                        response.onError(205214, "OTA_REJECTED");
                        return;
                    }
                    // Integer percent of bytes accepted. In the 600-byte case progress reads 42,
                    // 85, then 100.
                    response.onProgress((offset + len) * 100 / param.data.length);
                    sendOta(param, offset + len, response);
                }

                @Override
                public void onError(int code, String msg) {
                    response.onError(code, msg);
                }
            });
        }
    }
}
