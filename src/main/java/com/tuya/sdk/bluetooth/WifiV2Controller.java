/*
 * Drives a Bluetooth link to a Wi-Fi capable device. It connects, can push Wi-Fi credentials,
 * polls a cloud service until the device shows up online, and then carries data-point, transfer,
 * time-sync, unbind and reset traffic over that link. Steps run in order through the inherited
 * handler: connection callbacks, command responses and cloud callbacks post numbered messages that
 * handleMessage turns into state changes or routes to reportErrorAndDisconnect. Device replies
 * arrive in onRetReceived by command code and are acknowledged or turned into handler messages.
 * notifyConfigSuccess and notifyConfigError2 both clear every pending handler message, which ends
 * the retry loop and the armed timeout.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.analysis.BleWifiStatHelper;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.ble.core.packet.bean.DataTransferRep;
import com.tuya.sdk.ble.core.packet.bean.DeviceNetStatusRep;
import com.tuya.sdk.ble.core.packet.bean.DeviceStatusSendRep;
import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.DpsSendRep;
import com.tuya.sdk.ble.core.packet.bean.Reps;
import com.tuya.sdk.ble.core.packet.bean.ResetRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.packet.bean.SendWiFiInfoRep;
import com.tuya.sdk.ble.core.packet.bean.Time1ReqRep;
import com.tuya.sdk.ble.core.packet.bean.Time2ReqRep;
import com.tuya.sdk.ble.core.packet.bean.TimeDpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.UnbindRep;
import com.tuya.sdk.ble.core.packet.bean.WiFiConfigResultRep;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.utils.StringUtils;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.api.OnBleDataTransferListener;
import com.tuya.smart.android.ble.api.OnBleSendChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.interior.config.bean.ConfigDevResp;
import com.tuya.smart.interior.device.bean.GwDevResp;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller implementation for Wi-Fi V2 protocol capable Bluetooth devices.
 */
public class WifiV2Controller extends WifiBaseConnect implements Handler.Callback, DeviceController {

    public static final String TAG = "tyble_WifiV2Controller";

    /**
     * Pairing states held in state. PAIRED and DISCONNECTED count as finished in isConfigFinished,
     * so late cloud callbacks return early. READY and CONFIG_IN_PROGRESS make
     * connectOrRegisterDevice refuse a second start.
     */
    public static final int STATE_INITIAL = 10;
    public static final int STATE_READY = 11;
    public static final int STATE_PAIRED = 12;
    public static final int STATE_DISCONNECTED = 13;
    public static final int STATE_CONFIG_IN_PROGRESS = 14;
    public static final int STATE_SENDING_WIFI_INFO = 15;
    public static final int STATE_PAIRING = 16;

    /**
     * Delay after which message 111 reaches handleMessage and ends the attempt through
     * reportErrorAndDisconnect. connectOrRegisterDevice arms it. It is cancelled when a success or
     * error clears the handler, or when notifyDisconnected removes it.
     */
    public static final long CONNECT_TIMEOUT_MS = 100_000L;
    /**
     * Gap between rounds of the cloud check (message 403), both after an unsuccessful round and
     * after a failed device lookup.
     */
    public static final long RETRY_DELAY_MS = 2_000L;
    /**
     * Wait between delivery of the credentials and the first round of the cloud check.
     */
    public static final long CONFIG_CHECK_DELAY_MS = 4_000L;

    /**
     * Written by the start methods, by handler messages and by connection callbacks. isInConfig,
     * isPaired, disconnectDevice and the unbind and reset guards all read it.
     */
    public int state = STATE_INITIAL;

    /**
     * Set as soon as the device sends a command 0x22 result, whatever its content. onConnectReady
     * reconnects only while this is still false.
     */
    public boolean configResultReceived = false;
    /**
     * True only on the no-config path, from beginPairing until the first success or error
     * notification, so the statistics record is closed at most once per attempt.
     */
    public boolean wifiStatTracking = false;
    /**
     * Wall-clock start in milliseconds. notifyConfigSuccess uses it to report the pairing duration
     * in whole seconds.
     */
    public long configStartTime = 0L;
    /**
     * Error code text from the last failed cloud check. It is cleared at the start of every round
     * and added to the failure record when not blank.
     */
    public String failureDetail = null;

    /**
     * Both lists ignore null and duplicate registrations. Notifications iterate over a copy taken
     * under the list's lock.
     */
    public final List<BleConfigListener> configListeners = new CopyOnWriteArrayList<>();
    public final List<OnBleDataTransferListener> transferListeners = new CopyOnWriteArrayList<>();

    /**
     * Credentials copied from pairBean.params by beginPairing and sent by sendWifiInfo. token is
     * also the key for the statistics calls and, shortened, for the cloud check.
     */
    public String token = "";
    public String wifiPassword = "";
    public String deviceMac = "";
    public String ssid = "";

    /**
     * Last network status reported by the device with command 0x1E. It is -1 until such a report
     * arrives and is reset to -1 when each pairing begins.
     */
    public int deviceNetStatus = -1;

    /**
     * Caches reported data points and the network status. It is built with the same handler that
     * the controller posts its own messages to.
     */
    public DpCacheManager dpManager = new DpCacheManager(handler);

    /**
     * Passes every argument except useGateway and useRelay on to configureDevice in the base
     * class. Those two flags have no effect here.
     */
    @Override
    public void setInfo(boolean useGateway,
                        boolean useRelay,
                        String devId,
                        int deviceType,
                        String devName,
                        String uuid,
                        String productId,
                        String sn,
                        String sg,
                        boolean isShareDev,
                        boolean isForce,
                        Map<String, Object> params) {
        super.configureDevice(devId, deviceType, devName, uuid, productId, sn, sg, isShareDev, isForce, params);
    }

    /**
     * preConnect, connect, activator and stopActivator have empty bodies. Pairing in this class
     * starts only through connectOrRegisterDevice.
     */
    @Override
    public void preConnect() {
    }

    @Override
    public void connect() {
    }

    @Override
    public void activator() {
    }

    @Override
    public void stopActivator() {
    }

    /**
     * Starts a pairing attempt unless one is already READY or waiting on the cloud check. Removing
     * every handler message first drops stale retries and timeouts from an earlier attempt, so
     * only the fresh 100 s timeout (message 111) and the new flow remain.
     */
    @Override
    public void connectOrRegisterDevice() {
        log("connectDevice() called " + this + ",address = " + pairBean.address);
        if (state == STATE_READY || state == STATE_CONFIG_IN_PROGRESS) {
            L.w(TAG, "connectOrRegisterDevice: already in connecting mConfigStatus = " + state);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(111, CONNECT_TIMEOUT_MS);
        beginPairing();
    }

    /**
     * Static bridge that lets anonymous callbacks ask whether the attempt already reached PAIRED
     * or DISCONNECTED.
     */
    public static boolean isConfigFinishedFor(WifiV2Controller controller) {
        return controller.isConfigFinished();
    }

    /**
     * Chooses between two flows. With isNoConfig, the credentials come from pairBean.params (keys
     * ssid, password, token and mac) and are sent after the link is up. Otherwise the device
     * counts as already configured, and success is reported as soon as the connection succeeds.
     * resetState runs first so values from a previous attempt do not carry over.
     */
    private void beginPairing() {
        resetState();
        // Cleared before the branch, so a plain connection never closes a statistics record it did
        // not open.
        wifiStatTracking = false;
        if (pairBean.isNoConfig()) {
            state = STATE_PAIRING;
            wifiStatTracking = true;
            Map<String, Object> params = pairBean.params;
            String tokenValue = "";
            String ssidValue = "";
            String wifiPasswordValue = "";
            String macValue = "";
            if (params != null) {
                ssidValue = (String) params.get("ssid");
                wifiPasswordValue = (String) params.get("password");
                tokenValue = (String) params.get("token");
                macValue = (String) params.get("mac");
            }
            // Without a token the cloud check cannot run. Message 400 therefore ends the attempt
            // before any statistics or connection start, and the resulting error also clears the
            // armed timeout.
            if (TextUtils.isEmpty(tokenValue)) {
                handler.sendEmptyMessage(400);
                return;
            }
            // A missing password becomes an empty string. ssid is stored as given, and a null or
            // empty mac is later left out of the packet.
            if (wifiPasswordValue == null) {
                wifiPasswordValue = "";
            }
            this.token = tokenValue;
            this.ssid = ssidValue;
            this.wifiPassword = wifiPasswordValue;
            this.deviceMac = macValue;
            // Marks the start of both the statistics record and the duration that
            // notifyConfigSuccess reports.
            configStartTime = System.currentTimeMillis();
            BleWifiStatHelper.INSTANCE.startBleWifiConfigRecord(token, true);
            BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
            BleWifiStatHelper.INSTANCE.onConfigStatEventStart(token, true);
        } else {
            state = STATE_READY;
        }
        // Reset before connecting so that getDeviceNetStatus and onConnectReady reflect only this
        // attempt.
        deviceNetStatus = -1;
        configResultReceived = false;
        connectDevice(new ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                L.d(TAG, "onConnectSuccess() called");
                // On the no-config path, message 407 switches to STATE_SENDING_WIFI_INFO and sends
                // the credentials through the handler. Otherwise the connection alone counts as
                // success, and a status query with command 0x03 follows.
                if (pairBean.isNoConfig()) {
                    handler.sendEmptyMessage(407);
                } else {
                    triggerConfigSuccess(WifiV2Controller.this);
                    queryDeviceStatusFor(WifiV2Controller.this);
                }
            }

            @Override
            public void onConnectError(int code, String msg) {
                L.d(TAG, "onConnectFail() called with: msg = [" + msg + "]");
                // A connection failure ends the attempt with the code and message from the link
                // layer, marking it DISCONNECTED and notifying listeners.
                notifyConfigError2Static(WifiV2Controller.this, code, msg);
            }
        });
    }

    /**
     * Static bridge to notifyConfigSuccess for use inside anonymous callbacks.
     */
    public static void triggerConfigSuccess(WifiV2Controller controller) {
        controller.notifyConfigSuccess();
    }

    /**
     * Static bridge to notifyConfigError2 for use inside anonymous callbacks.
     */
    public static void notifyConfigError2Static(WifiV2Controller controller, int code, String msg) {
        controller.notifyConfigError2(code, msg);
    }

    @Override
    public void queryDps(List<String> productKeys, IResultCallback callback) {
    }

    /**
     * Static bridge to sendDeviceStatusQuery.
     */
    public static void queryDeviceStatusFor(WifiV2Controller controller) {
        controller.sendDeviceStatusQuery();
    }

    /**
     * Sends the credentials as command 0x21. The payload is a JSON object with keys ssid, pwd,
     * token and, when non-empty, mac. If the packet is delivered, scheduleConfigCheck runs; if
     * delivery fails, message 402 ends the attempt. The device's own verdict on the credentials
     * arrives separately under the same command in onRetReceived.
     */
    private void sendWifiInfo() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("ssid", ssid);
        infoMap.put("pwd", wifiPassword);
        infoMap.put("token", token);
        if (!TextUtils.isEmpty(deviceMac)) {
            infoMap.put("mac", deviceMac);
        }
        String jsonString = JSON.toJSONString(infoMap);
        byte[] data = ByteArrayUtils.toBytes(jsonString);
        // Appends one zero byte after the JSON text. The length is taken after appending, so 40
        // bytes of JSON are sent as 41.
        data = ByteUtils.concat(data, new byte[]{0});
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x21)
                .setData(data)
                .setLength(data.length)
                .setKey(getSecretKey(2))
                .setTimeout(2)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        sendWifiInfoDone(WifiV2Controller.this);
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        handler.sendEmptyMessage(402);
                    }
                })
                .build();
        sendRequest(packet);
    }

    /**
     * Command 0x03 with an empty payload, sent once after a plain connection succeeds. The
     * delivery outcome is only logged here, and the device's status reply is only logged in
     * onRetReceived.
     */
    private void sendDeviceStatusQuery() {
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x03)
                .setData(new byte[0])
                .setLength(0)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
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
        sendRequest(packet);
    }

    /**
     * Acknowledges a device-initiated report with a single byte, 0 for success and 1 for failure.
     * flag carries the report's sequence number. Used for data-point reports 0x8001 and 0x8003.
     */
    private void sendAckReply(int command, int flag, boolean success) {
        byte[] data = new byte[]{(byte) (success ? 0 : 1)};
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(flag)
                .setCommand(command)
                .setData(data)
                .setLength(data.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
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
        sendRequest(packet);
    }

    /**
     * Same one-byte 0/1 reply, fixed to command 0x1E. It is sent after every network status
     * report, including ones that failed to parse.
     */
    private void sendNetStatusReply(int flag, boolean success) {
        byte[] data = new byte[]{(byte) (success ? 0 : 1)};
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(flag)
                .setCommand(0x1E)
                .setData(data)
                .setLength(data.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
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
        sendRequest(packet);
    }

    /**
     * Answers a config result (command 0x22) with a single 0 byte, using the same key and timeout
     * as sendWifiInfo. It is sent before the result type is turned into a handler message.
     */
    private void sendConfigResultAck() {
        byte[] data = new byte[]{0};
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x22)
                .setData(data)
                .setLength(data.length)
                .setKey(getSecretKey(2))
                .setTimeout(2)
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
        sendRequest(packet);
    }

    /**
     * Answers a command 0x8011 time request. The payload is the time in milliseconds as a decimal
     * string, left-padded with zeros to 13 characters, followed by the zone bytes decoded from the
     * hex returned by RandomSource.getZone(). flag echoes the request's sequence number.
     */
    private void sendTimeSync1(long timeMillis, int flag) {
        String timeStr = String.valueOf(timeMillis);
        StringBuilder timeBuilder = new StringBuilder(timeStr);
        int length = timeStr.length();
        // Pads on the left until there are 13 digits, so 99999999999 (11 digits) is sent as
        // 0099999999999. A value with 13 or more digits is sent unchanged.
        while (length < 13) {
            timeBuilder.insert(0, "0");
            length++;
        }
        String timeString = timeBuilder.toString();
        byte[] timeData = StringBytes.toBytes(timeString);
        String zoneHex = RandomSource.getZone();
        byte[] zoneData = HexUtils.hexToBytes(zoneHex);
        log("update Time = " + timeString + ",zone=  " + RandomSource.getZone());
        byte[] data = ByteUtils.concat(timeData, zoneData);
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(flag)
                .setCommand(0x8011)
                .setData(data)
                .setLength(data.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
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
        sendRequest(packet);
    }

    public static void callSendTimeSync1(WifiV2Controller controller, long timeMillis, int flag) {
        controller.sendTimeSync1(timeMillis, flag);
    }

    public static void callSendTimeSync2(WifiV2Controller controller, long timeMillis, int flag) {
        controller.sendTimeSync2(timeMillis, flag);
    }

    /**
     * Answers a command 0x8012 time request with seven bytes (year, month, day, hour, minute,
     * second, weekday) followed by the same zone bytes as sendTimeSync1. flag echoes the request's
     * sequence number.
     */
    private void sendTimeSync2(long timeMillis, int flag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Subtracting the default zone's offset makes the Calendar, which works in that same zone,
        // show UTC fields. With an offset of +2 h, a local 14:00 reads as 12:00.
        calendar.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(timeMillis));
        // Year is sent as an offset from 2000 so it fits in one byte. Month is shifted from
        // Calendar's 0-11 to 1-12.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0 for Sunday through 6 for
        // Saturday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        log("update2 Time  year = " + year + ",month = " + month + ",day = " + day +
                ",hour = " + hour + ",min = " + minute + ",sec = " + second + ",week= " + week +
                ", zone = " + RandomSource.getZone());
        byte[] data = new byte[]{(byte) year, (byte) month, (byte) day, (byte) hour,
                (byte) minute, (byte) second, (byte) week};
        String zoneHex = RandomSource.getZone();
        byte[] zoneData = HexUtils.hexToBytes(zoneHex);
        byte[] merged = ByteUtils.concat(data, zoneData);
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(flag)
                .setCommand(0x8012)
                .setData(merged)
                .setLength(merged.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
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
        sendRequest(packet);
    }

    /**
     * Parses payload and dps into parallel lists of ids, values and types, and sends them as
     * command 2. Null lists or an empty id list are rejected through callback before anything is
     * sent. callback reports only delivery of the packet, while the device's status reply is only
     * logged in onRetReceived. callback is called without a null check.
     */
    @Override
    public void sendDps(String payload, String dps, IResultCallback callback) {
        L.d(TAG, "sendDps() called with: devId = [" + payload + "], dps = [" + dps + "], iControlCallback = [" + callback + "]");
        log("[publish] dps = " + dps);
        DpPublishRequest.DpList dpList = DpPublishRequest.build(payload, dps);
        if (dpList.dpIds == null || dpList.values == null ||
                dpList.types == null || dpList.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            log("[publish]no dps or dps is invalid");
            callback.onError("error", "no dps or dps is invalid");
            return;
        }
        byte[] encoded = CryptoUtils.buildDpsPayload(false, 0, dpList.dpIds, dpList.values, dpList.types);
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(2)
                .setData(encoded)
                .setLength(encoded.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        log("[publish] onCommandSuccess ");
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        log("[publish] error " + e.getMessage());
                        callback.onError("error", e.getMessage());
                    }
                })
                .build();
        sendRequest(packet);
        // Updated right after sendRequest, whatever the later delivery outcome. activeValue
        // returns this value.
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per
     * received chunk.
     */
    @Override
    public void registerTransferListener(OnBleDataTransferListener listener) {
        if (listener != null && !transferListeners.contains(listener)) {
            transferListeners.add(listener);
        }
    }

    @Override
    public void unregisterTransferListener(OnBleDataTransferListener listener) {
        if (listener != null) {
            transferListeners.remove(listener);
        }
    }

    /**
     * Returns 0 at once, and the reading arrives asynchronously. The listener is told success only
     * when the read code is 0. A null listener just drops the reading.
     */
    @Override
    public int requestRssi(BleRssiListener listener) {
        BleClientManager.getInstance().getClient().readRssi(pairBean.address, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer rssi) {
                if (listener != null) {
                    listener.onResult(code == 0, rssi);
                }
            }
        });
        return 0;
    }

    /**
     * Dispatcher for the messages posted throughout the class. 300 stores device data, 401
     * schedules the cloud check, 403 runs one round of it, 405 reports success, 407 sends the
     * credentials, and each code in the error group disconnects and reports that code. Handled
     * codes return false. Anything else, including 207 from disconnectDevice, goes to the base
     * class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        log("handleMessage: msg.what = " + msg.what + ", codeMsg = " + ErrorMessages.getMessage(msg.what));
        switch (msg.what) {
            case 300:
                // msg.obj must be a Result, or the cast throws. Its payload is turned into a
                // string before saving.
                saveDeviceData(String.valueOf(((Result) msg.obj).getObj()));
                break;
            case 401:
                scheduleConfigCheck();
                break;
            case 403:
                checkConfigResult();
                break;
            case 405:
                notifyConfigSuccess();
                break;
            // 111 is the timeout armed in connectOrRegisterDevice and 112 follows an unbind or
            // reset reply. 400 means a missing token, 402 a rejected or undelivered credential
            // packet, 406 an EXPIRE error from the cloud check, and 409 to 414 config result types
            // 1 to 6.
            case 111:
            case 112:
            case 400:
            case 402:
            case 406:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
                reportErrorAndDisconnect(msg.what);
                break;
            case 407:
                // Setting this state first means connectOrRegisterDevice no longer counts the
                // attempt as READY while the credentials are in flight.
                state = STATE_SENDING_WIFI_INFO;
                sendWifiInfo();
                break;
            default:
                return super.handleMessage(msg);
        }
        return false;
    }

    /**
     * Drops the link before notifying, then reports the same code to listeners with its text from
     * ErrorMessages.
     */
    private void reportErrorAndDisconnect(int code) {
        L.d(TAG, "onErrorPrint() called with: code = [" + code + "], disconnect address = " + this.pairBean.address);
        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
        notifyConfigError2(code, ErrorMessages.getMessage(code));
    }

    /**
     * Called once the cloud check finds the device online. It fetches the device record, copies
     * id, name and a login key into pairBean, stores the device id and the home mapping, then
     * posts 405 for success. A failure repeats a whole round of the cloud check (403) after 2 s
     * rather than this lookup alone. Both callbacks do nothing if the attempt has already
     * finished.
     */
    private void queryDevice(String devId) {
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device");
        ModuleBusiness.INSTANCE.queryDev(devId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean deviceBean) {
                if (isConfigFinishedFor(WifiV2Controller.this)) {
                    return;
                }
                pairBean.devId = deviceBean.devId;
                pairBean.devName = deviceBean.name;
                String localKey = deviceBean.localKey;
                // Only the first 6 characters of localKey become the login key, so abcdefgh gives
                // abcdef. A shorter or null key is used as it is.
                String hexKey = localKey != null && localKey.length() >= 6 ? localKey.substring(0, 6) : localKey;
                pairBean.loginKey = hexKey;
                configTokenService.saveDeviceId(pairBean.devId);
                DeviceHomeCache.save(TuyaBleManager.INSTANCE.getHomeId(), pairBean.devId);
                handler.sendEmptyMessage(405);
            }

            @Override
            public void onError(String code, String error) {
                if (isConfigFinishedFor(WifiV2Controller.this)) {
                    return;
                }
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device_failure");
                handler.sendEmptyMessageDelayed(403, RETRY_DELAY_MS);
            }
        });
    }

    /**
     * Skips empty text and the empty JSON object {}.
     */
    private void saveDeviceData(String dataJson) {
        if (!TextUtils.isEmpty(dataJson) && !TextUtils.equals(dataJson, "{}")) {
            DeviceDataStore.save(pairBean.devId, dataJson);
        }
    }

    /**
     * Hands a received transfer payload to every registered transfer listener. Null or empty
     * payloads are dropped.
     */
    public void onDataReceived(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        synchronized (transferListeners) {
            // Iterating a copy means a listener that registers or unregisters during onReceive
            // does not change the current round.
            List<OnBleDataTransferListener> listeners = new ArrayList<>(transferListeners);
            for (OnBleDataTransferListener listener : listeners) {
                listener.onReceive(data);
            }
        }
    }

    /**
     * Marks the attempt as waiting on the cloud and replaces any pending 403 with one due in 4 s.
     * Delivery of the credential packet and the device's 0x21 status reply both call this, so they
     * lead to a single polling loop instead of two.
     */
    private void scheduleConfigCheck() {
        state = STATE_CONFIG_IN_PROGRESS;
        handler.removeMessages(403);
        handler.sendEmptyMessageDelayed(403, CONFIG_CHECK_DELAY_MS);
    }

    /**
     * One round of the cloud check. Each outcome other than an online device or an EXPIRE error
     * schedules another round 2 s later. Polling therefore stops only through success, an error,
     * or the timeout armed at the start.
     */
    private void checkConfigResult() {
        failureDetail = null;
        String authToken = token;
        // A token of at least 10 characters is cut to characters 2 to 9, so abcdefghijkl gives
        // cdefghij. Shorter tokens are sent whole.
        if (token.length() >= 10) {
            authToken = token.substring(2, 10);
        }
        configTokenService.queryConfigDevices(authToken, new Business.ResultListener<ConfigDevResp>() {
            @Override
            public void onFailure(BusinessResponse response, ConfigDevResp config, String msg) {
                if (isConfigFinishedFor(WifiV2Controller.this)) {
                    return;
                }
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
                setFailureDetail(WifiV2Controller.this, response.getErrorCode());
                // Only the error code EXPIRE ends the attempt, through 406. Any other error code
                // retries, and the code is kept in failureDetail for the failure record.
                if (!TextUtils.equals(response.getErrorCode(), "EXPIRE")) {
                    handler.sendEmptyMessageDelayed(403, RETRY_DELAY_MS);
                } else {
                    handler.sendEmptyMessage(406);
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, ConfigDevResp config, String msg) {
                if (isConfigFinishedFor(WifiV2Controller.this)) {
                    return;
                }
                // A null list counts as empty, which means another round.
                List<GwDevResp> devList = config.getSuccessDevices();
                if (devList == null) {
                    devList = new ArrayList<>();
                }
                log("onSuccess: devResps size= " + devList.size());
                if (devList.size() > 0) {
                    // Only the first successful entry is checked. It must report isOnline before
                    // the device record is fetched; otherwise the round is traced as online and
                    // repeated.
                    if (((GwDevResp) devList.get(0)).isOnline) {
                        log("onSuccess: isOnline = true");
                        forwardDataString(WifiV2Controller.this, ((GwDevResp) devList.get(0)).getId());
                    } else {
                        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("online");
                        handler.sendEmptyMessageDelayed(403, RETRY_DELAY_MS);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(403, RETRY_DELAY_MS);
                }
            }
        });
    }

    /**
     * Static bridge that starts queryDevice for devId.
     */
    public static void forwardDataString(WifiV2Controller controller, String devId) {
        controller.queryDevice(devId);
    }

    /**
     * Stores the cloud error code text in failureDetail for notifyConfigError2.
     */
    public static String setFailureDetail(WifiV2Controller controller, String failureDetail) {
        controller.failureDetail = failureDetail;
        return failureDetail;
    }

    /**
     * Ignored while STATE_PAIRING. Otherwise it posts 207, which handleMessage passes to the base
     * class.
     */
    @Override
    public void disconnectDevice() {
        if (state == STATE_PAIRING) {
            return;
        }
        handler.sendEmptyMessage(207);
    }

    /**
     * For a plain connection it reports the disconnect to config listeners. On the no-config path
     * it reconnects only while the cloud check is running and no config result (0x22) has arrived,
     * so the device can still deliver that result. If the state has moved on by the time the
     * reconnect succeeds, the new link is closed again. Reconnect errors are only logged.
     */
    @Override
    public void onConnectReady() {
        log("disconnectAfterConnected() called mConfigStatus = " + state);
        if (!pairBean.isNoConfig()) {
            notifyDisconnected();
        } else if (state == STATE_CONFIG_IN_PROGRESS && !configResultReceived) {
            connectDevice(new ConnectCallback() {
                @Override
                public void onConnectSuccess() {
                    L.d(TAG, "onConnectSuccess:  mConfigStatus =  " + getConfigState(WifiV2Controller.this));
                    if (getConfigState(WifiV2Controller.this) != STATE_CONFIG_IN_PROGRESS) {
                        BleClientManager.getInstance().getClient().disconnect(pairBean.address);
                    }
                }

                @Override
                public void onConnectError(int code, String msg) {
                    L.d(TAG, "onConnectFail() called with: msg = [" + msg + "]");
                }
            });
        }
    }

    /**
     * Static bridge that reads state from anonymous callbacks.
     */
    public static int getConfigState(WifiV2Controller controller) {
        return controller.state;
    }

    /**
     * Static bridge called when the credential packet is delivered; it starts the cloud check.
     */
    public static void sendWifiInfoDone(WifiV2Controller controller) {
        controller.scheduleConfigCheck();
    }

    /**
     * Handles each decoded reply or report from the device by command code. Replies to commands
     * this class sends (0x21, 0x02, 0x03, 0x05, 0x06) are checked and either logged or turned into
     * handler messages. Reports from the device (0x1E, 0x22, 0x8001, 0x8003) are acknowledged,
     * time requests (0x8011, 0x8012) start a server time lookup, and 0x23 payloads go to the
     * transfer listeners. Other codes are ignored.
     */
    @Override
    public void onRetReceived(Ret ret) {
        L.w(TAG, "handlerBusinessRet: parse = " + ret);
        switch (ret.code) {
            case 0x21:
                // A parse failure or a false status posts 402 and ends the attempt. A true status
                // posts 401, which schedules the cloud check.
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO parse error " + ret);
                    handler.sendEmptyMessage(402);
                } else {
                    Reps rep = ret.reps;
                    if (rep instanceof SendWiFiInfoRep) {
                        boolean sendStatus = ((SendWiFiInfoRep) rep).status;
                        L.d(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO, sendStatus = " + sendStatus);
                        if (sendStatus) {
                            handler.sendEmptyMessage(401);
                        } else {
                            handler.sendEmptyMessage(402);
                        }
                    }
                }
                break;
            case 0x1E:
                // The reply goes out whether or not parsing succeeded and carries the parse
                // result. A parsed status is stored both here and in dpManager.
                boolean netStatusRet = ret.reps.success();
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_NET_STATUS parse error " + ret);
                } else {
                    Reps rep2 = ret.reps;
                    if (rep2 instanceof DeviceNetStatusRep) {
                        int status = ((DeviceNetStatusRep) rep2).status;
                        deviceNetStatus = status;
                        dpManager.setNetStatus(status);
                        L.i(TAG, "handlerBusinessRet:FUN_RECEIVE_NET_STATUS =  status =  " + deviceNetStatus);
                    }
                }
                sendNetStatusReply(ret.sn, netStatusRet);
                break;
            case 0x2:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DPS parse error " + ret);
                } else {
                    Reps rep3 = ret.reps;
                    if (rep3 instanceof DpsSendRep) {
                        boolean dpsSendRet = ((DpsSendRep) rep3).status;
                        L.d(TAG, "dealWithResponse:FUN_SENDER_DPS, sendDpsRet = " + dpsSendRet);
                    }
                }
                break;
            case 0x8011:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME1_REQ parse error " + ret);
                } else {
                    if (ret.reps instanceof Time1ReqRep) {
                        // The sequence number and command code are passed through
                        // requestServerTime, so the answer keeps the request's sequence number and
                        // uses the matching format.
                        requestServerTime(ret.sn, ret.code);
                    }
                }
                break;
            case 0x05:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_UNBIND parse error " + ret);
                } else {
                    Reps rep6 = ret.reps;
                    if (rep6 instanceof UnbindRep) {
                        boolean unbindRet = ((UnbindRep) rep6).status;
                        L.d(TAG, "dealWithResponse:FUN_SENDER_UNBIND, unbindRet = " + unbindRet);
                        // Posting 112 makes handleMessage disconnect and report code 112 to config
                        // listeners, whatever the unbind status. The unbind result itself goes to
                        // UnbindResultNotifier.
                        handler.sendEmptyMessage(112);
                        if (unbindRet) {
                            notifyUnbindResult(true, "");
                        } else {
                            notifyUnbindResult(false, "unbindRet = " + unbindRet);
                        }
                    }
                }
                break;
            case 0x03:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS parse error " + ret);
                } else {
                    Reps rep5 = ret.reps;
                    if (rep5 instanceof DeviceStatusSendRep) {
                        boolean statusQueryRet = ((DeviceStatusSendRep) rep5).status;
                        L.d(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS, statusQueryRet = " + statusQueryRet);
                    }
                }
                break;
            case 0x8012:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME2_REQ parse error " + ret);
                } else {
                    if (ret.reps instanceof Time2ReqRep) {
                        requestServerTime(ret.sn, ret.code);
                    }
                }
                break;
            case 0x22:
                // Set before the parse check, so any config result, even an unreadable one, stops
                // onConnectReady from reconnecting.
                configResultReceived = true;
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_CONFIG_RESULT parse error " + ret);
                } else {
                    Reps rep1 = ret.reps;
                    if (rep1 instanceof WiFiConfigResultRep) {
                        int type = ((WiFiConfigResultRep) rep1).type;
                        log("dealWithResponse: FUN_RECEIVE_CONFIG_RESULT type = " + type);
                        sendConfigResultAck();
                        // Types 1 to 6 each map to their own error message, 409 to 414. Any other
                        // type posts nothing, so the cloud polling carries on.
                        if (type == 1) {
                            handler.sendEmptyMessage(409);
                        } else if (type == 2) {
                            handler.sendEmptyMessage(410);
                        } else if (type == 3) {
                            handler.sendEmptyMessage(411);
                        } else if (type == 4) {
                            handler.sendEmptyMessage(412);
                        } else if (type == 5) {
                            handler.sendEmptyMessage(413);
                        } else if (type == 6) {
                            handler.sendEmptyMessage(414);
                        }
                    }
                }
                break;
            case 0x6:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET parse error " + ret);
                } else {
                    Reps rep7 = ret.reps;
                    if (rep7 instanceof ResetRep) {
                        boolean resetRet = ((ResetRep) rep7).status;
                        L.d(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET, resetRet = " + resetRet);
                        // As with unbind, posting 112 also disconnects and reports code 112 to
                        // config listeners before the reset result is passed on.
                        handler.sendEmptyMessage(112);
                        if (resetRet) {
                            notifyUnbindResult(true, "");
                        } else {
                            notifyUnbindResult(false, "resetRet = " + resetRet);
                        }
                    }
                }
                break;
            case 0x8001:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_DP parse error " + ret);
                    // A report that fails to parse is answered with failure and not cached.
                    sendAckReply(0x8001, ret.sn, false);
                } else {
                    if (ret.reps instanceof DpsReportRep) {
                        sendAckReply(0x8001, ret.sn, true);
                        // A parsed report is acknowledged before it is cached. The 0x8003 branch
                        // passes the report's dpTime where this one passes 0.
                        dpManager.cacheDps(-1, 0, 0, ((DpsReportRep) ret.reps).bleDpResponseBean, true);
                    }
                }
                break;
            case 0x8003:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME_DP parse error " + ret);
                    sendAckReply(0x8003, ret.sn, false);
                } else {
                    if (ret.reps instanceof TimeDpsReportRep) {
                        sendAckReply(0x8003, ret.sn, true);
                        dpManager.cacheDps(-1, 0, ((TimeDpsReportRep) ret.reps).dpTime,
                                ((TimeDpsReportRep) ret.reps).bleDpResponseBean, true);
                    }
                }
                break;
            case 0x23:
                if (!ret.reps.success()) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DATA_TRANSFER parse error " + ret);
                } else {
                    Reps rep4 = ret.reps;
                    if (rep4 instanceof DataTransferRep) {
                        // The raw payload goes to the transfer listeners. onDataReceived drops
                        // empty ones.
                        onDataReceived(((DataTransferRep) rep4).value);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the server time and answers the device's time request. The returned value is treated
     * as seconds and multiplied by 1000, so 1234 becomes 1234000 ms. On failure it only logs, and
     * the device gets no answer. Command codes other than 0x8011 and 0x8012 send nothing.
     */
    private void requestServerTime(final int flag, final int command) {
        configTokenService.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Long aLong, String s) {
                L.e(TAG, "getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                log("getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse + "], aLong = [" + aLong + "], s = [" + s + "]");
                log("update Time = " + aLong);
                if (command == 0x8011) {
                    callSendTimeSync1(WifiV2Controller.this, aLong.longValue() * 1000L, flag);
                } else if (command == 0x8012) {
                    callSendTimeSync2(WifiV2Controller.this, aLong.longValue() * 1000L, flag);
                }
            }
        });
    }

    /**
     * True once the attempt has succeeded or ended. Cloud callbacks use it to ignore results that
     * arrive late.
     */
    private boolean isConfigFinished() {
        return state == STATE_PAIRED || state == STATE_DISCONNECTED;
    }

    /**
     * Removes only the 111 timeout and leaves other pending messages. It marks the attempt
     * DISCONNECTED and calls onDisconnected on each config listener with false as the last
     * argument.
     */
    private void notifyDisconnected() {
        L.d(TAG, "notifyDisconnect() called size = " + configListeners.size());
        log("notifyDisconnect() called size = " + configListeners.size());
        handler.removeMessages(111);
        state = STATE_DISCONNECTED;
        synchronized (configListeners) {
            List<BleConfigListener> listenersCopy = new ArrayList<>(configListeners);
            for (BleConfigListener listener : listenersCopy) {
                listener.onDisconnected(pairBean.devId, pairBean.uuid, pairBean.devName, false);
            }
            listenersCopy.clear();
        }
    }

    /**
     * Clears every pending message, including the timeout and any retry, and marks the attempt
     * PAIRED. It records the address-to-device mapping in dpManager and closes the statistics
     * record if this attempt opened one. Each listener then gets the uuid and the device bean
     * looked up by id.
     */
    private void notifyConfigSuccess() {
        log("notifyConfigSuccess , listener size = " + configListeners.size());
        lastActiveTime = System.currentTimeMillis();
        handler.removeCallbacksAndMessages(null);
        state = STATE_PAIRED;
        dpManager.saveDeviceMapping(pairBean.address, pairBean.devId);
        if (wifiStatTracking) {
            wifiStatTracking = false;
            BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(true, "");
            // The duration is in whole seconds since configStartTime, so 37500 ms gives 37.
            int duration = (int) (System.currentTimeMillis() - configStartTime) / 1000;
            BleWifiStatHelper.INSTANCE.onConfigStatEventSuccess(token, duration, true, pairBean.productId, pairBean.uuid);
        }
        synchronized (configListeners) {
            List<BleConfigListener> listenersCopy = new ArrayList<>(configListeners);
            for (BleConfigListener listener : listenersCopy) {
                listener.onConfigSuccess(pairBean.uuid, ModuleBusiness.INSTANCE.getDeviceBean(pairBean.devId));
            }
            listenersCopy.clear();
        }
    }

    /**
     * Ends the attempt: it clears every pending message, marks the attempt DISCONNECTED and closes
     * any open statistics record, including failureDetail when present. Each config listener then
     * receives the code, the message and the configError held by the base class.
     */
    private void notifyConfigError2(int errorCode, String errorMessage) {
        log("notifyConfigError() called with: code = [" + errorCode + "], disconnect address = " + pairBean.address);
        handler.removeCallbacksAndMessages(null);
        state = STATE_DISCONNECTED;
        if (wifiStatTracking) {
            wifiStatTracking = false;
            if (StringUtils.isNotBlank(failureDetail)) {
                BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false, ErrorMessages.getDetail(errorCode), failureDetail);
            } else {
                BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false, ErrorMessages.getDetail(errorCode));
            }
            BleWifiStatHelper.INSTANCE.onConfigStatEventFailure(token, ErrorMessages.getDetail(errorCode),
                    true, pairBean.productId, pairBean.uuid);
        }
        synchronized (configListeners) {
            List<BleConfigListener> listenersCopy = new ArrayList<>(configListeners);
            for (BleConfigListener listener : listenersCopy) {
                listener.onConfigError(pairBean.devId, pairBean.uuid, pairBean.devName,
                        pairBean.isForce, errorCode, errorMessage, configError);
            }
            listenersCopy.clear();
        }
        // configError is cleared after delivery so the next error is not reported with this one's
        // details.
        configError = null;
    }

    /**
     * Runs the base behaviour, then reports error code 1 to listeners, which also marks the
     * attempt DISCONNECTED.
     */
    @Override
    public void onRestartRequested() {
        super.onRestartRequested();
        notifyConfigError2(1, ErrorMessages.getMessage(1));
    }

    private void notifyUnbindResult(boolean isSuccess, String errorMessage) {
        UnbindResultNotifier.notifyResult(pairBean.devId, isSuccess, errorMessage);
    }

    @Override
    public String getDeviceId() {
        return pairBean.devId;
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
    public BLEDpResponseBean getAllDpBLEDpResponseBean() {
        return dpManager.getAllDpResponse();
    }

    /**
     * Data channels are not offered here. Both overloads fail the listener at once, this one with
     * -1 and the other with 205201; neither checks listener for null.
     */
    @Override
    public void startDataChannel(DataChannelListener listener) {
        listener.onFail(-1, "not support");
    }

    @Override
    public void startDataChannel(String devId, int type, DataChannelListener listener) {
        listener.onFail(205201, "FUNCTION_NOT_SUPPORT");
    }

    @Override
    public void startIotDataTransfer(DevIotDataBean iotData, OnBleSendChannelListener listener) {
    }

    /**
     * Runs the base behaviour, then ends the attempt with error code 113.
     */
    @Override
    public void stopConfig() {
        super.stopConfig();
        notifyConfigError2(113, ErrorMessages.getMessage(113));
    }

    /**
     * Firmware upgrade is not offered; a non-null listener is failed at once.
     */
    @Override
    public void deviceFirmwareUpgrade(String beanId, int beanType, String url, OnBleUpgradeListener listener) {
        if (listener != null) {
            listener.onFail("error", "not support");
        }
    }

    /**
     * Sends raw bytes as command 0x23. Empty or null data is rejected before sending. callback may
     * be null here, unlike in sendDps.
     */
    @Override
    public void publishTransferData(byte[] data, IResultCallback callback) {
        if (data == null || data.length == 0) {
            if (callback != null) {
                callback.onError("error", "data is empty");
            }
            return;
        }
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x23)
                .setData(data)
                .setLength(data.length)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        if (callback != null) {
                            callback.onError("error", e.getMessage());
                        }
                    }
                })
                .build();
        sendRequest(packet);
    }

    @Override
    public void sendChannel(int code, Map<String, Object> params, ChannelSendListener listener) {
    }

    @Override
    public void revChannel(int code, Map<String, Object> params, ChannelReceiveListener listener) {
    }

    @Override
    public void stopDataChannel() {
    }

    /**
     * Returns lastActiveTime, which sendDps and notifyConfigSuccess update.
     */
    @Override
    public long activeValue() {
        return lastActiveTime;
    }

    /**
     * Returns -1 until the device has sent a network status report during the current pairing.
     */
    @Override
    public int getDeviceNetStatus() {
        return deviceNetStatus;
    }

    /**
     * True for READY, PAIRING and CONFIG_IN_PROGRESS. The initial state and SENDING_WIFI_INFO
     * return false.
     */
    @Override
    public boolean isInConfig() {
        return state == STATE_READY || state == STATE_PAIRING || state == STATE_CONFIG_IN_PROGRESS;
    }

    @Override
    public String getTag() {
        return pairBean.devName;
    }

    @Override
    public void registerOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
    }

    @Override
    public void unregisterOnMultiModeDevStatusListener(MultiModeDevStatusListener listener) {
    }

    @Override
    public void registerOnPreConnectListener(PreConnectListener listener) {
    }

    @Override
    public void unregisterOnPreConnectListener(PreConnectListener listener) {
    }

    /**
     * Null and duplicate listeners are ignored. Each registered listener receives the success,
     * error and disconnect notifications.
     */
    @Override
    public void registerBleConfigListener(BleConfigListener listener) {
        if (listener != null && !configListeners.contains(listener)) {
            configListeners.add(listener);
        }
    }

    @Override
    public void registerBleActivatorListener(BleConfigListener listener) {
    }

    /**
     * Refused while PAIRING. Otherwise it sends command 0x06 with no payload. If delivery
     * succeeds, callback succeeds and onRestartRequested runs 1 s later; if delivery fails, it
     * runs at once. Either way, config listeners then receive error code 1. callback is called
     * without a null check. The device's reset status is handled under 0x06 in onRetReceived.
     */
    @Override
    public void resetFactory(final IResultCallback callback) {
        L.d(TAG, "resetFactory() called with: iControlCallback = [" + callback + "]");
        if (state == STATE_PAIRING) {
            callback.onError("error", "device is Pairing");
            return;
        }
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x06)
                .setData(new byte[0])
                .setLength(0)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        callback.onSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRestartRequested();
                            }
                        }, 1000L);
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        callback.onError("error", e.getMessage());
                        onRestartRequested();
                    }
                })
                .build();
        sendRequest(packet);
    }

    /**
     * Same flow as resetFactory but with command 0x05. It is refused while PAIRING, calls
     * onRestartRequested after success or failure, and the device's status arrives under 0x05 in
     * onRetReceived.
     */
    @Override
    public void unbindDevice(final IResultCallback callback) {
        if (state == STATE_PAIRING) {
            callback.onError("error", "device is Pairing");
            return;
        }
        CommandPacket packet = new CommandPacket.Builder()
                .setFlag(0)
                .setCommand(0x05)
                .setData(new byte[0])
                .setLength(0)
                .setKey(getSrandLoginSecretKey())
                .setTimeout(5)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        callback.onSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRestartRequested();
                            }
                        }, 1000L);
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        callback.onError("error", e.getMessage());
                        onRestartRequested();
                    }
                })
                .build();
        sendRequest(packet);
    }

    /**
     * Has a side effect: a PAIRED controller whose link is no longer connected is moved to
     * DISCONNECTED. From then on it returns false until a new pairing succeeds.
     */
    @Override
    public boolean isPaired() {
        if (state == STATE_PAIRED && !isConnected()) {
            state = STATE_DISCONNECTED;
        }
        return state == STATE_PAIRED;
    }

    /**
     * Passes the request to dpManager, which holds the reported data points.
     */
    @Override
    public void uploadCache() {
        dpManager.uploadCache();
    }

    @Override
    public void setControllerBean(ControllerBean controllerBean) {
    }

    @Override
    public void updateControllerBean(ControllerBean controllerBean) {
    }
}
