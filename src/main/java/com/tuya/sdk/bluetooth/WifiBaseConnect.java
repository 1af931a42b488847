/*
 * Drives a BLE device from connection through service check, notification subscription, key
 * exchange and pairing, as a chain of Handler messages handled on the main looper. Each
 * asynchronous library or server callback posts a numeric message, and handleMessage maps it to
 * the next step (202 to enableNotify, 204 to requestAuthKey, 117 to sendPairCommand, 108 to
 * success) or to a failure path that reports and empties the callback list. Shared state lives in
 * pairBean (address, keys, device info) and in the atomic status, which blocks re-entry and drops
 * late server replies. Outgoing packets go through sendRequest into RequestQueue, and sendFrame or
 * writeFrame feed its write results back. Incoming notifications are parsed by PacketReceiver
 * and routed by dealWithResponse, and configureDevice must run before connectDevice so that the
 * address and status listener are set.
 */
package com.tuya.sdk.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.connect.bean.PairBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply onConnectReady and onRetReceived; the instance passes itself to RequestQueue
 * and PacketReceiver, which reach back through the transport and delegate methods such as
 * sendFrame and getSecretKey.
 */
public abstract class WifiBaseConnect implements Handler.Callback, DataChannelTransport, DeviceDelegate {

    public static final String TAG = "tyble_V2WIFIBaseConnect";

    /**
     * Values held in status: IDLE before any connect, CONFIG_ING while a connect and pair chain
     * runs, CONNECTED after pairing succeeds, STOPPED after an error, a stop or a disconnect.
     */
    public static final int STATUS_IDLE = 0;

    public static final int STATUS_CONFIG_ING = 1;

    /**
     * isConnected also compares the client's own connect status against this value.
     */
    public static final int STATUS_CONNECTED = 2;

    public static final int STATUS_STOPPED = 3;

    /**
     * Delay before message 101 fires after a key-exchange command; a reply with code 0 removes it.
     */
    public static final long COMMAND_TIMEOUT_MS = 10000L;

    /**
     * Delay before message 107 fires after the pair command; removed when a PairRep arrives.
     */
    public static final long PAIR_TIMEOUT_MS = 30000L;


    /**
     * 回调
     */
    public final List<ConnectCallback> connectCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper with this class as the callback, so every step and timeout runs one
     * at a time on the main thread.
     */
    public SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * 请求队列
     */
    public RequestQueue requestQueue;

    public AuthKeyBusiness authBusiness = new AuthKeyBusiness();

    /**
     * Set when a connect starts, when the connect response arrives and on pairing success.
     */
    public long lastConnectTime = 0;

    /** When the device was last used (connected or sent data points). */
    public long lastActiveTime = 0;

    public ConfigTokenService configTokenService = new ConfigTokenService();

    public PairBean pairBean;

    /**
     * Filled only when the auth-key reply carries an error code; reset to null at each new server
     * request.
     */
    public ConfigErrorBean configError = null;

    /**
     * True only between the start of connectToGatt and its connect response; while true, the
     * status listener does not raise 208.
     */
    public boolean connecting = false;

    /**
     * Field initializers, including those declared below this constructor, run before this body;
     * the queue is started at once.
     */
    public WifiBaseConnect() {
        requestQueue = new RequestQueue(this);
        requestQueue.start();
        pairBean = new PairBean();
        responseParser = new PacketReceiver(this);
    }

    public PacketReceiver responseParser;

    public AtomicInteger status = new AtomicInteger(STATUS_IDLE);


    /**
     * 绑定基类处理的msg,有特殊子类自行处理.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every message, known or not, is logged with its text from ErrorMessages.
        log("handleMessage:base msg.what = " + msg.what + ", codeMsg = " + ErrorMessages.getMessage(msg.what));
        switch (msg.what) {

            // failures that disconnect the device before being reported
            case 101:
            case 107:
            case 110:
            case 114:
            case 200:
            case 201:
            case 203:
            case 207:
                // Each code here first disconnects the link and then reports the same code to
                // every callback; for example 107 comes from the pair timeout or from a PairRep
                // whose bindStatus is false.
                onConnectError(msg.what);
                break;

            // services discovered
            case 202:
                // Posted 200 ms after checkServices finds both required characteristics.
                enableNotify();
                break;

            // notification enabled
            case 204:
                // Posted when the notify subscription answers with code 0.
                requestAuthKey();
                break;

            // device info received
            case 117:
                // Posted after a successful device-info reply, for paired and unpaired devices
                // alike.
                sendPairCommand();
                break;

            case 211:
                // Posted by the status listener when a CONNECTED session gets status 32; status is
                // already STOPPED by then.
                onConnectReady();
                break;

            case 208:
                // Reported without a disconnect call, since it comes from the connection-status
                // listener itself.
                notifyConnectError(msg.what);
                break;

            // pairing succeeded
            case 108:
                notifyConnectSuccess();
                break;
        }
        // Always false, so messages not listed above have no effect here.
        return false;
    }

    public abstract void onConnectReady();

    public void disconnectAndUnregister() {
        // Status is set to STOPPED before the disconnect, so the status listener will not post 208
        // for this expected drop.
        status.set(STATUS_STOPPED);
        // Dropping every pending message stops a queued 101 or 107 timeout from firing after the
        // stop.
        handler.removeCallbacksAndMessages(null);
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
        BleClientManager.getInstance().getClient().unregisterConnectStatusListener(pairBean.address, connectStatusListener);
    }


    public boolean isConnected() {
        return BleClientManager.getInstance().getClient().getConnectStatus(pairBean.address) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 停止配网.
     */
    public void stopConfig() {
        // Same as disconnectAndUnregister, except that the connection-status listener stays registered.
        status.set(STATUS_STOPPED);
        handler.removeCallbacksAndMessages(null);
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
    }


    private void onConnectError(int code) {
        L.d(TAG, "onConnectError() called with: code = [" + code + "], disconnect address = " + pairBean.address);
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
        notifyConnectError(code);
    }

    /**
     * Callbacks are one-shot: the list is copied and emptied, then each copy entry is called, so a
     * caller must call connectDevice again to be notified of a later result.
     */
    private void notifyConnectSuccess() {
        log("notifyConnectSuccess , connectCallbacks size = " + connectCallbacks.size());
        lastConnectTime = System.currentTimeMillis();
        status.set(STATUS_CONNECTED);
        synchronized (connectCallbacks) {
            List<ConnectCallback> finalCallback = new ArrayList<>(connectCallbacks);
            connectCallbacks.clear();
            for (ConnectCallback callback : finalCallback) {
                callback.onConnectSuccess();
            }
            finalCallback.clear();
        }
    }

    public void clearCallbacks() {
        connectCallbacks.clear();
    }

    /** Before a fresh attempt: no session and no error kept from the last one. */
    public void resetState() {
        status.set(STATUS_IDLE);
        configError = null;
    }

    /** The device restarts (after a reset or unbind): the session ends with it. */
    public void onRestartRequested() {
        disconnectAndUnregister();
    }

    /**
     * Status becomes STOPPED before callbacks run, so a callback that calls connectDevice starts a
     * fresh connectToGatt instead of hitting the CONFIG_ING branch.
     */
    private void notifyConnectError(int code) {
        log("notifyConnectError() called with: code = [" + code + "], msg = [" + ErrorMessages.getMessage(code) + "], disconnect address = " + pairBean.address);
        status.set(STATUS_STOPPED);
        synchronized (connectCallbacks) {
            List<ConnectCallback> finalCallback = new ArrayList<>(connectCallbacks);
            connectCallbacks.clear();
            for (ConnectCallback callback : finalCallback) {
                callback.onConnectError(code, ErrorMessages.getMessage(code));
            }
            finalCallback.clear();
        }
    }

    public final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            log("onConnectStatusChanged mac " + mac + " mStatus " + status
                    + ", mStatus = " + WifiBaseConnect.this.status.get() + ", this " + this);
            // Only status 32 is acted on; every other value is only logged.
            if (status == BluetoothClient.STATUS_DISCONNECTED) {
                // Raised only when no connect is in progress and the session was not already
                // stopped, so a drop after stop, or one during a connect that its own response
                // reports, is not reported twice.
                if (!connecting && WifiBaseConnect.this.status.get() != STATUS_STOPPED) {
                    handler.sendEmptyMessage(208);
                }
                // A CONNECTED session also passes the check above, so both 208 and 211 are posted
                // in that case.
                if (WifiBaseConnect.this.status.get() == STATUS_CONNECTED) {
                    WifiBaseConnect.this.status.set(STATUS_STOPPED);
                    handler.sendEmptyMessage(211);
                }
            }
        }
    };

    @Override
    public void close() {
        L.d(TAG, "checkStateLock: isConnected = " + isConnected());
    }

    public BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(String service, UUID serviceUUID, UUID characterUUID, byte[] value) {
            // Every notification payload goes to handleReceived for parsing.
            handleReceived(value);
        }

        @Override
        public void onResponse(int code) {
            if (code == 0) {
                handler.sendEmptyMessage(204);
            } else {
                handler.sendEmptyMessage(203);
            }
        }
    };

    @Override
    public boolean sendFrame(UUID serviceUUID, UUID characterUUID, byte[] data) {
        L.v(TAG, "writeFrame frame =[" + HexUtil.toHexString(data) + "],character = " + characterUUID);
        if (TextUtils.isEmpty(pairBean.address) || serviceUUID == null || characterUUID == null) {
            return false;
        }
        if (!isConnected()) {
            return false;
        }
        BleClientManager.getInstance().getClient().writeNoRsp(pairBean.address, serviceUUID, characterUUID, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                L.i(TAG, "onResponse: code = " + code);
                requestQueue.onWriteResult(code == 0);
            }
        });
        return true;
    }

    @Override
    public boolean writeFrame(UUID serviceUUID, UUID characterUUID, byte[] data) {

        if (TextUtils.isEmpty(pairBean.address) || serviceUUID == null || characterUUID == null) {
            return false;
        }
        if (!isConnected()) {
            return false;
        }
        BleClientManager.getInstance().getClient().write(pairBean.address, serviceUUID, characterUUID, data, new BleWriteResponse(){
            @Override
            public void onResponse(int code) {
                log("writeFrame frame =[" + HexUtil.toHexString(data) + "] response code = " + code);
                requestQueue.onWriteResult(code == 0);
            }
        });

        return true;
    }

    public void log(String log) {
        // Each line goes to the Android log and to LogCenter under the device address.
        L.i(TAG, "Log[" + log + "]");
        LogCenter.INSTANCE.writeBleLog(pairBean.address, log);

    }

    /**
     * Key type 1: the hex serverAuthKey from the auth-key reply, decoded, or an empty array before
     * it is set.
     */
    private byte[] getServerAuthSecretKey() {
        log("getSecretKey1() called");
        if (!TextUtils.isEmpty(pairBean.serverAuthKey)) {
            return HexUtils.hexToBytes(pairBean.serverAuthKey);
        }
        return new byte[0];
    }

    /**
     * Key type 2: digest of base plus srand, where base is the server key when newAuthKey is set,
     * else the digest of authKey's bytes; both come from the device-info reply, so before it
     * arrives the result is empty.
     */
    private byte[] getSrandSecretKey() {
        log("getSecretKey2() called");
        if (pairBean.srand != null && pairBean.authKey != null) {
            return CryptoUtils.digest(ByteUtils.concat(pairBean.newAuthKey ? getServerAuthSecretKey() : CryptoUtils.digest(pairBean.authKey.getBytes()), pairBean.srand));
        }
        return new byte[0];
    }

    private byte[] getDefaultSecretKey() {
        log("[secretKey]getSecretKey3");
        return new byte[0];
    }

    /**
     * Key type 4: digest of the hex-decoded loginKey, used for the key-exchange command of an
     * already configured device.
     */
    private byte[] getLoginSecretKey() {
        log("[secretKey]getSecretKey4");

        if (TextUtils.isEmpty(pairBean.loginKey)) {
            return new byte[0];
        }
        return CryptoUtils.digest(HexUtils.toBytes(pairBean.loginKey));
    }

    /**
     * Key type 5: digest of the loginKey bytes followed by srand, used to encrypt the pair packet
     * of a configured device.
     */
    public byte[] getSrandLoginSecretKey() {
        log("[secretKey]getSecretKey5");
        if (TextUtils.isEmpty(pairBean.loginKey) || pairBean.srand == null) {
            return new byte[0];
        }
        return CryptoUtils.digest(ByteUtils.concat(HexUtils.toBytes(pairBean.loginKey), pairBean.srand));
    }

    @Override
    public byte[] getSecretKey(int type) {
        if (type == 1) {
            return getServerAuthSecretKey();
        } else if (type == 2) {
            return getSrandSecretKey();
        } else if (type == 3) {
            return getDefaultSecretKey();
        } else if (type == 4) {
            return getLoginSecretKey();
        } else if (type == 5) {
            return getSrandLoginSecretKey();
        }
        return null;
    }

    /**
     * 中间模版返回处理
     */
    public abstract void onRetReceived(Ret ret);

    private void handleReceived(byte[] value) {
        log("received: " + HexUtil.toHexString(value));
        // A null parse result is ignored with nothing posted; a timeout already running stays
        // pending.
        Ret ret = responseParser.parse(value);
        if (ret != null) {
            log("[parsed] " + ret);
            dealWithResponse(ret);
        }
    }

    /**
     * Searches every service for the notify and write characteristics, setting bit 1 and bit 2 of
     * foundMask.
     */
    private void checkServices(List<BleGattService> gattServices) {
        int foundMask = 0;
        for (BleGattService service : gattServices) {
            List<BleGattCharacter> gattCharacters = service.getCharacters();
            for (BleGattCharacter gattCharacter : gattCharacters) {
                if (gattCharacter.getUuid().equals(BleUuids.NOTIFY_CHARACTER_UUID)) {
                    foundMask |= 0x1;
                } else if (gattCharacter.getUuid().equals(BleUuids.WRITE_CHARACTER_UUID)) {
                    foundMask |= 0x2;
                }
            }
        }
        // Both bits are required; for example, finding only the notify characteristic gives mask
        // 1, 1 AND 3 is 1, not 3, so 201 is reported.
        if ((foundMask & (0x1 | 0x2)) == (0x1 | 0x2)) {
            L.d(TAG, "initRemoteDeviceData ... send CONNECT_DISCOVER_SERVICE");
            handler.sendEmptyMessageDelayed(202, 200);
        } else {
            L.d(TAG, "initRemoteDeviceData ... data error.");
            handler.sendEmptyMessage(201);
        }
    }


    public void configureDevice(String configAddress, int deviceType, String loginKey, String devId,
                                String uuid, String productId, String devName, boolean isBind, boolean isShare, Map<String, Object> params) {
        pairBean.address = configAddress;
        pairBean.deviceType = deviceType;
        pairBean.loginKey = loginKey;
        pairBean.devId = devId;
        pairBean.isPaired = !TextUtils.isEmpty(devId);
        pairBean.isBind = isBind;
        pairBean.isShare = isShare;
        pairBean.uuid = uuid;
        pairBean.productId = productId;
        pairBean.devName = devName;
        pairBean.params = params;
        BleClientManager.getInstance().getClient().registerConnectStatusListener(pairBean.address, connectStatusListener);
    }

    /**
     * connect
     */
    public void connectDevice(ConnectCallback callback) {
        log("connectDevicePhy() called " + this + ",address = " + pairBean.address + ",callbacks size = " + connectCallbacks.size());
        // A callback already waiting is not added twice.
        if (!connectCallbacks.contains(callback)) {
            connectCallbacks.add(callback);
        }
        // Without an address the attempt fails with 200, which disconnects and reports to
        // callbacks.
        if (TextUtils.isEmpty(pairBean.address)) {
            handler.sendEmptyMessage(200);
        } else {
            // During a running attempt the callback only joins the list and gets that attempt's
            // result.
            if (status.get() == STATUS_CONFIG_ING) {
                log("connectDevice: already for STATUS_CONFIG_ING");
            } else {
                // Reuses the link only when both the stored status and the client agree it is
                // connected, and reports success at once.
                if (status.get() == STATUS_CONNECTED && isConnected()) {
                    notifyConnectSuccess();
                    return;
                }
                connectToGatt();
            }
        }
    }

    /**
     * Connect attempts are retried up to 3 times with a 10 s timeout, and service discovery up to
     * 3 times with a 3 s timeout.
     */
    private void connectToGatt() {
        log("connectToGatt: ");
        status.set(STATUS_CONFIG_ING);
        connecting = true;
        lastConnectTime = System.currentTimeMillis();
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(3000)
                .build();
        BleClientManager.getInstance().getClient().connect(pairBean.address, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                L.d(TAG, "connect onResponse code " + code);
                // The queue is reset on every connect answer, whatever the code.
                requestQueue.reset();
                lastConnectTime = System.currentTimeMillis();
                connecting = false;
                // A null profile is treated as failure 200 regardless of the response code.
                if (profile == null) {
                    handler.sendEmptyMessage(200);
                } else {
                    checkServices(profile.getServices());
                }
            }
        });
    }

    /**
     * 订阅
     */
    private void enableNotify() {
        // The subscribe outcome arrives later in notifyResponse.onResponse.
        BleClientManager.getInstance().getClient().notify(pairBean.address, BleUuids.NOTIFY_SERVICE_UUID, BleUuids.NOTIFY_CHARACTER_UUID, notifyResponse);
    }

    private void requestAuthKey() {
        // A device that is not yet configured gets its key from the server by uuid; a configured
        // one sends the key-exchange command at once with the login key.
        if (pairBean.isNoConfig()) {
            configError = null;
            authBusiness.getAuthKey(pairBean.uuid, new Business.ResultListener<AuthKeyBean>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, AuthKeyBean bean, String s) {
                    log("[getAuthKey]onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "], s = [" + businessResponse.getErrorMsg() + "]");
                    if (status.get() != STATUS_CONFIG_ING) {
                        return;
                    }
                    pairBean.serverAuthKey = "";
                    handler.sendEmptyMessage(110);
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, AuthKeyBean bean, String s) {
                    log("onSuccess() called with: businessResponse = [" + businessResponse + "], s = [" + bean + "], s2 = [" + s + "]");
                    // A reply arriving after a stop or an error, when status is no longer
                    // CONFIG_ING, is dropped.
                    if (status.get() != STATUS_CONFIG_ING) {
                        return;
                    }
                    if (!TextUtils.isEmpty(bean.getErrorCode())) {
                        configError = new ConfigErrorBean();
                        // The error's devId falls back to the local uuid when the server gives
                        // none.
                        configError.devId = TextUtils.isEmpty(bean.getDevId()) ? pairBean.uuid : bean.getDevId();
                        configError.errorCode = bean.getErrorCode();
                        configError.errorMsg = bean.getErrorMsg();
                        configError.iconUrl = bean.getIconUrl();
                        configError.name = bean.getName();
                        handler.sendEmptyMessage(114);
                    } else {
                        // Stored first because getServerAuthSecretKey reads it; the hex random
                        // from the reply travels with the command.
                        pairBean.serverAuthKey = bean.encryptedAuthKey;
                        sendCommand(getServerAuthSecretKey(), HexUtils.hexToBytes(bean.random), 1);
                    }
                }
            });
        } else {
            sendCommand(getLoginSecretKey(), null, 4);
        }
    }

    /**
     * Builds the pair payload as uuid bytes, then login key bytes, then old devId bytes, and sends
     * it as command code 1.
     */
    private void sendPairCommand() {
        byte[] uuidBytes;
        PairBean pairBean = this.pairBean;
        // A 20-character uuid is encoded by UuidCodec and padded to 16 bytes with 0xFF; for
        // example a 12-byte result gets 4 bytes of 0xFF appended. Other lengths are hex-decoded as
        // they are.
        if (pairBean.uuid.length() == 20) {
            uuidBytes = UuidCodec.encode(pairBean.uuid);
            int remain = 16 - uuidBytes.length;
            if (remain > 0) {
                byte[] fullBytes = new byte[remain];
                Arrays.fill(fullBytes, (byte) 0xFF);
                uuidBytes = ByteUtils.concat(uuidBytes, fullBytes);
            }
        } else {
            uuidBytes = HexUtils.toBytes(pairBean.uuid);
        }
        byte[] loginKeyByte;
        byte[] oldDevIdByte;
        // An unconfigured device gets 6 and 22 zero bytes in place of the login key and devId.
        if (pairBean.isNoConfig()) {
            loginKeyByte = new byte[6];
            oldDevIdByte = new byte[22];
            Arrays.fill(loginKeyByte, (byte) 0);
            Arrays.fill(oldDevIdByte, (byte) 0);
        } else {
            loginKeyByte = HexUtils.toBytes(pairBean.loginKey);
            oldDevIdByte = HexUtils.toBytes(pairBean.devId);
        }
        List<byte[]> pairCommand = new ArrayList<>();
        pairCommand.add(uuidBytes);
        pairCommand.add(loginKeyByte);
        pairCommand.add(oldDevIdByte);
        byte[] pairByte = ByteUtils.concatAll(pairCommand);
        // If concatenation yields null, nothing is sent and no pair timeout is posted.
        if (pairByte == null) {
            return;
        }
        CommandPacket pairPacket;
        // Unconfigured devices encrypt with the srand key, type 2; configured ones with the srand
        // login key, type 5.
        if (pairBean.isNoConfig()) {
            pairPacket = new CommandPacket.Builder()
                    .setSequence(0)
                    .setCode(1)
                    .setData(pairByte)
                    .setDataLength(pairByte.length)
                    .setSecretKey(getSrandSecretKey())
                    .setKeyType(2)
                    .setResponse(new XResponse() {
                        @Override
                        public void onCommandSuccess() {
                            L.d(TAG, "onCommandSuccess() called");
                        }

                        @Override
                        public void onError(Exception e) {
                            L.e(TAG, "onError: " + e.getMessage());
                        }
                    })
                    .build();
        } else {
            pairPacket = new CommandPacket.Builder()
                    .setSequence(0)
                    .setCode(1)
                    .setData(pairByte)
                    .setDataLength(pairByte.length)
                    .setSecretKey(getSrandLoginSecretKey())
                    .setKeyType(5)
                    .setResponse(new XResponse() {
                        @Override
                        public void onCommandSuccess() {
                            L.d(TAG, "onCommandSuccess() called");
                        }

                        @Override
                        public void onError(Exception e) {
                            L.e(TAG, "onError: " + e.getMessage());
                        }
                    })
                    .build();
        }
        sendRequest(pairPacket);

        // If no PairRep arrives within 30 s, 107 disconnects and reports failure.
        handler.sendEmptyMessageDelayed(107, PAIR_TIMEOUT_MS);

    }

    private void dealWithResponse(Ret ret) {
        // Code 0 answers the key-exchange command and code 1 the pair command; all other codes go
        // to the subclass.
        switch (ret.code) {
            case 0:
                // The key-exchange timeout is removed before checking the reply, so a failed reply
                // reports 101 once instead of twice.
                handler.removeMessages(101);
                if (ret.reps.success() && ret.reps instanceof DeviceInfoRep) {
                    DeviceInfoRep deviceInfoRep = (DeviceInfoRep) ret.reps;
                    pairBean.dv = deviceInfoRep.deviceVersion;
                    pairBean.pv = deviceInfoRep.protocolVersion;
                    // srand and authKey stored here are what getSrandSecretKey and
                    // getSrandLoginSecretKey need for the pair packet.
                    pairBean.srand = deviceInfoRep.srand;
                    pairBean.authKey = deviceInfoRep.authKey;
                    pairBean.oldDevId = deviceInfoRep.devId;
                    pairBean.newAuthKey = deviceInfoRep.newAuthKey;
                    if (pairBean.isNoConfig()) {
                        handler.sendEmptyMessage(117);
                    } else {
                        handler.sendEmptyMessage(117);
                    }
                } else {
                    handler.sendEmptyMessage(101);
                }
                break;
            case 1:
                // A failed pair reply is only logged; the 107 timeout stays pending and reports
                // failure later.
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_PAIR parse error " + ret);
                } else if (ret.reps instanceof PairRep) {
                    handler.removeMessages(107);
                    PairRep response = (PairRep) ret.reps;
                    if (response.bindStatus) {
                        L.d(TAG, "dealWithResponse:FUN_SENDER_PAIR  bind success");
                        // isPaired is set before 108 so success callbacks already see the paired
                        // state.
                        pairBean.isPaired = true;
                        handler.sendEmptyMessage(108);
                    } else {
                        L.e(TAG, "dealWithResponse:FUN_SENDER_PAIR bind fail");
                        handler.sendEmptyMessage(107);
                    }
                }
                break;
            default:
                onRetReceived(ret);
                break;
        }

    }


    /**
     * Sends a code 0 command with an empty payload, carrying the chosen key, random and key type,
     * then arms a 10 s timeout 101.
     */
    private void sendCommand(byte[] secretKey, byte[] aceKey, int cryptoType) {
        sendRequest(new CommandPacket.Builder()
                .setSequence(0)
                .setCode(0)
                .setData(new byte[0])
                .setDataLength(0)
                .setSecretKey(secretKey)
                .setRandom(aceKey)
                .setKeyType(cryptoType)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build());

        handler.sendEmptyMessageDelayed(101, COMMAND_TIMEOUT_MS);

    }

    public void sendRequest(XRequest request) {
        // Requests without a service UUID default to the write service and write characteristic;
        // one that names a service keeps its own characteristic.
        if (request.getServiceUuid() == null) {
            request.setServiceUuid(BleUuids.WRITE_SERVICE_UUID);
            request.setCharacterUuid(BleUuids.WRITE_CHARACTER_UUID);
        }
        requestQueue.enqueue(request);
    }


    /**
     * Each registered callback gets exactly one of these calls, then it is removed from the list.
     */
    public interface ConnectCallback {

        void onConnectSuccess();

        void onConnectError(int code, String msg);

    }
}
