/*
 * Runs one secured BLE device protocol: it builds the GATT connection, derives session keys from
 * the stored security material, and turns high-level calls (device info, pairing, DP publish,
 * reset, OTA, data channel) into encrypted RequestPackets queued with addXRequest. Replies flow
 * the other way: onFrameReceived sends data-channel frames to the ChannelController and parses the
 * rest with the native library into beans. onReceiveData reduces each bean to a type and a result
 * code and dispatches on them. Calls are expected in order: device info with key 1 or 4, then
 * pairing with key 2 or 5; after that nearly every command is signed with key 5, so pairing
 * material must already be stored in securityRaw.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.ble.jni.BLEJniLib;
import com.tuya.sdk.ble.core.bean.BLEDevInfoBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEOtaBean;
import com.tuya.sdk.ble.core.bean.ExtTypeResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseSecretBean;
import com.tuya.sdk.ble.core.bean.OTA2AccessBean;
import com.tuya.sdk.ble.core.bean.OTA2IndexBean;
import com.tuya.sdk.ble.core.bean.TimeDpResponseBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class P1SecurityDelegate extends AbsProtocolDelegate implements DeviceDelegate {
    public static final String TAG = "tyble_P1SecurityDelegate";
    /**
     * Owns the separate data characteristic: receives its raw notifications, opens or stops the
     * channel, and is told the device id once pairing succeeds.
     */
    public ChannelController mChannelController = new ChannelController();
    /**
     * Passed to the native parser so parsing can call back into this delegate while it decodes
     * incoming frames.
     */
    public BleDataReceiver dataReceiver = new BleDataReceiver(this);
    /**
     * Holds the firmware image and send position for the current OTA; replaced on each otaDevice
     * call and read by sendOtaV1Data.
     */
    public OtaV1Model mOtaV1Model;

    public P1SecurityDelegate(ConnectOption mConnectOpt) {
        super(mConnectOpt);
    }

    @Override
    public ConnectBuilder assembleConnectBuilder() {
        // Writes go through the communication characteristic, while both the notify and data
        // characteristics deliver notifications to onFrameReceived on this object. The connect
        // timeout is 40 seconds, and this object also receives status changes.
        return new ConnectBuilder.Builder()
                .setAddress(mMac)
                .addCommunicationService(new ConnectOptions.TuyaUUID(BleUuids.COMM_SERVICE, BleUuids.COMM_CHAR))
                .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.NOTIFY_SERVICE, BleUuids.NOTIFY_CHAR))
                .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.DATA_SERVICE, BleUuids.DATA_CHAR, false))
                .setNotifyDelegate(this)
                .setTimeout(40 * 1000L)
                .setAutoConnect(mConnectOpt.autoConnect)
                .setStatusChangedListener(this)
                .build();
    }

    @Override
    public byte[] getSecretKey(int keyType) {
        // Key type 3 and any other unknown value give an empty array instead of an exception, so
        // callers get an empty key instead of a failure.
        return keyType == 1 ? getSecretKey1()
                : keyType == 2 ? getSecretKey2()
                : keyType == 4 ? getSecretKey4()
                : keyType == 5 ? getSecretKey5()
                : new byte[0];
    }
    /**
     * 获取secret key 1
     */
    private byte[] getSecretKey1() {
        L.d(TAG, "getSecretKey1() called");

        // An empty or missing hex string gives an empty key, so a caller can tell no key apart
        // from a real one by its length.
        if (!TextUtils.isEmpty(securityRaw.key1Hex)) {
            return HexUtils.hexToBytes(securityRaw.key1Hex);
        }

        return new byte[0];
    }
    private byte[] getSecretKey1Random() {
        // Sent as the packet random for key-type-1 requests; empty when no random was stored.
        if (!TextUtils.isEmpty(securityRaw.key1RandomHex)) {
            return HexUtils.hexToBytes(securityRaw.key1RandomHex);
        }
        return new byte[0];
    }
    /**
     * 获取secret key 2
     */
    private byte[] getSecretKey2() {
        L.d(TAG, "getSecretKey2() called");
        // Both key2 and key2Random must be present, though only key2 goes into the digest. The
        // result is digest(key1 bytes followed by key2); if key1 is absent, the digest covers key2
        // alone.
        if (securityRaw.key2 == null || securityRaw.key2Random == null) {
            return new byte[0];
        }
        return CryptoUtils.digest(ByteUtils.concat(getSecretKey1(), securityRaw.key2));
    }

    /**
     * 获取secret key 4
     */
    private byte[] getSecretKey4() {
        L.d(TAG, "getSecretKey4() called");
        if (TextUtils.isEmpty(securityRaw.key4Hex)) {
            return new byte[0];
        }
        // Key 4 is the digest of the parsed key4 hex alone; it does not depend on pairing data, so
        // it can be used before key2 exists.
        return CryptoUtils.digest(HexUtils.parseHex(securityRaw.key4Hex));
    }

    /**
     * 获取secret key 5
     */
    private byte[] getSecretKey5() {
        L.d(TAG, "getSecretKey5() called");
        // Key 5 needs both key4 and key2, so it is only available once pairing data has been
        // stored. The result is digest(key4 bytes followed by key2).
        if (TextUtils.isEmpty(securityRaw.key4Hex) || securityRaw.key2 == null) {
            return new byte[0];
        }
        return CryptoUtils.digest(ByteUtils.concat(HexUtils.parseHex(securityRaw.key4Hex), securityRaw.key2));
    }

    private void sendTimestampToDevice(long timestamp) {
        // The decimal timestamp is left-padded with zeros to 13 characters, e.g. 1234 becomes
        // "0000000001234". A 13-digit millisecond value is unchanged, and longer values are not
        // cut.
        String tsStr = String.valueOf(timestamp);
        StringBuilder tmpStr = new StringBuilder(tsStr);
        int len = tsStr.length();
        for (int i = len; i < 13; i++) {
            tmpStr.insert(0, "0");
        }
        byte[] tsByte = StringBytes.toBytes(tmpStr.toString());
        // Random bytes are appended after the payload, so two requests carrying the same time
        // still differ.
        byte[] randomBytes = HexUtils.hexToBytes(RandomSource.randomHex());

        // As an unsigned byte, -127 is 0x81, the same subtype onReceiveData treats as the device's
        // timestamp request, so this packet answers that request.
        byte[] data = ByteUtils.concat(new byte[]{-127},
                ByteUtils.concat(tsByte, randomBytes));
        // Command 10 is the request/reply channel also used in onReceiveData case 10. A RequestTag
        // response means write success or failure is not reported to any caller.
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(10)
                .setData(data).setLength(data.length)
                .setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new RequestTag(TAG))
                .build();
        addXRequest(packet);
    }

    private void sendTimeToDevice(long offSetMillis) {

        // Uses the default Calendar, so fields come out in the phone's current time zone and
        // locale calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(offSetMillis);
        byte[] time = new byte[7];
        // Year is sent minus 2000 so it fits in one byte.
        time[0] = (byte) (cal.get(Calendar.YEAR) - 2000);
        // Calendar.MONTH counts from zero, so March (2) is sent as 3.
        time[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        time[2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        time[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        time[4] = (byte) cal.get(Calendar.MINUTE);
        time[5] = (byte) cal.get(Calendar.SECOND);
        // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7; subtracting one sends Sunday as 0
        // and Saturday as 6.
        time[6] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);

        byte[] randomBytes = HexUtils.hexToBytes(RandomSource.randomHex());
        // -126 is 0x82 unsigned, the subtype onReceiveData maps to a time request with business
        // code 1.
        byte[] data = ByteUtils.concat(new byte[]{-126},
                ByteUtils.concat(time, randomBytes));
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(10)
                .setData(data).setLength(data.length)
                .setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new RequestTag(TAG))
                .build();
        addXRequest(packet);
    }

    private void replyTimeDpAck(boolean success) {
        // -123 is 0x85 unsigned, answering a timed-DP report. The status byte is 0 on success and
        // 1 on failure.
        byte[] data = ByteUtils.concat(new byte[]{-123},
                new byte[]{!success ? (byte) 1 : 0});
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(10)
                .setData(data).setLength(data.length)
                .setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new RequestTag(TAG))
                .build();
        addXRequest(packet);
    }

    @Override
    public boolean needCloudAuthKey() {
        return true;
    }

    @Override
    public void fetchDeviceInfoRet(final DeviceInfoParam deviceInfoParam, ActionResponse<DeviceInfo> callback) {
        // The superclass call runs first; the result arrives later as a BLEDevInfoBean in
        // onReceiveData case 0, which completes the request through
        // superFetchDeviceInfoRetSuccess.
        super.fetchDeviceInfoRet(deviceInfoParam, callback);
        // Key 4 is used with no random; otherwise key 1 is sent with its stored random. The key
        // type tells the packet builder which one was used.
        byte[] secret = deviceInfoParam.useSecretKey4 ? getSecretKey4()
                : getSecretKey1();
        byte[] secret1Random = deviceInfoParam.useSecretKey4 ? null
                : getSecretKey1Random();

        final int keyType = deviceInfoParam.useSecretKey4 ? 4
                : 1;
        addXRequest(new RequestPacket.Builder()
                .setCmd(0)
                .setData(new byte[0]).setLength(0)
                .setKey(secret)
                .setRandom(secret1Random)
                .setKeyType(keyType)
                .setResponse(new XResponse() {

                    @Override
                    public void onError(Exception e) {
                        // Only a write failure is reported here; onCommandSuccess stays empty
                        // because success means the device's info reply, not the write.
                        superFetchDeviceInfoRetError(205204, "FETCH_DEVICE_INFO_ERROR");
                    }

                    @Override
                    public void onCommandSuccess() {

                    }
                })
                .build());
    }

    @Override
    public void pairDevice(PairParam pairParam, ActionResponse<PairRep> callback) {
        // Completion is asynchronous: the device's type 1 reply in onReceiveData reports the
        // result through superPairDeviceSuccess.
        super.pairDevice(pairParam, callback);
        // The payload is the parsed local key bytes followed directly by the remote key bytes,
        // with no separator or length prefix.
        final byte[] key = HexUtils.parseHex(pairParam.localKey);
        byte[] authKeyBytes = HexUtils.parseHex(pairParam.remoteKey);
        List<byte[]> data = new ArrayList<>();
        data.add(key);
        data.add(authKeyBytes);
        byte[] finalData = ByteUtils.concatAll(data);

        byte[] secret;
        int keyType;
        // useSecret5 picks key 5 (key4 plus key2); otherwise key 2 (key1 plus key2) is used. Both
        // need key2 to be present, or an empty key is sent.
        if (pairParam.useSecret5) {
            secret = getSecretKey5();
            keyType = 5;
        } else {
            secret = getSecretKey2();
            keyType = 2;
        }
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(1).setData(finalData).setLength(finalData.length)
                .setKey(secret).setKeyType(keyType)
                .setResponse(new RequestTag(TAG))
                .build();
        addXRequest(packet);
    }

    @Override
    public void onFrameReceived(UUID serviceId, UUID characterId, byte[] value) {
        // Data-channel frames bypass the native parser and go raw to the channel controller; all
        // other characteristics are decoded into beans.
        if (BleUuids.DATA_CHAR.equals(characterId)) {
            mChannelController.onNotificationReceived(value);
        } else {
            Object data = BLEJniLib.getInstance().parseReceived(value, dataReceiver);
            // A null parse result is dropped without a dispatch.
            if (data != null) {
                onReceiveData(data);
            }
        }
    }

    public void onReceiveData(Object data) {
        // -1 marks "not set": a bean of an unknown class keeps type -1, falls to the default case
        // and is ignored.
        int type = -1;
        int normalRet = -1;
        boolean isDevInfo = data instanceof BLEDevInfoBean;
        if (isDevInfo) {
            type = 0;
        } else if (data instanceof NormalResponseBean) {
            NormalResponseBean bean = (NormalResponseBean) data;
            type = bean.getType();
            normalRet = bean.getData();
        } else if (data instanceof ExtTypeResponseBean) {
            ExtTypeResponseBean bean = (ExtTypeResponseBean) data;
            type = bean.type;
            normalRet = bean.subType;

        } else if (data instanceof TimeDpResponseBean) {
            TimeDpResponseBean bean = (TimeDpResponseBean) data;
            type = bean.type;
            normalRet = bean.subType;

        } else if (data instanceof BLEDpResponseBean) {
            type = ((BLEDpResponseBean) data).getType();

        } else if (data instanceof NormalResponseSecretBean) {
            NormalResponseSecretBean bean = (NormalResponseSecretBean) data;
            type = bean.getType();
            byte[] ret = bean.getData();
            // An empty payload counts as -1. Otherwise the first byte is masked to 0..255, so a
            // byte 0x81 becomes 129, not -127, and can match the 0x81 tests in case 10.
            if (ret == null || ret.length == 0) {
                normalRet = -1;
            } else {
                normalRet = ret[0] & 0xff;
            }

        } else if (data instanceof BLEOtaBean) {
            BLEOtaBean bean = (BLEOtaBean) data;
            L.d(TAG, "notify BLEOtaBean   .... status " + bean.getStatus());
            // OTA result beans are handled in full here and return early, so they never reach the
            // type switch. Status 0 is success; 1 and any other status report error 205214.
            switch (bean.getStatus()) {
                case 0:
                    onOtaSuccess(0);
                    break;
                case 1:
                    onOtaError(205214, "status error");
                    break;
                default:
                    onOtaError(205214, "status error,fail unknown");
            }
            return;
        } else if (data instanceof OTA2AccessBean) {
            OTA2AccessBean bean = (OTA2AccessBean) data;
            type = bean.getType();
            normalRet = bean.getStatus();
        } else if (data instanceof OTA2IndexBean) {
            OTA2IndexBean bean = (OTA2IndexBean) data;
            type = bean.getType();
            normalRet = bean.getStatus();
        }


        L.d(TAG, "type  " + type + "  normalRet " + normalRet);
        switch (type) {
            case 1:
                L.d(TAG, "type  PAIR_RESP " + type + "  normalRet " + normalRet);
                // The controller is bound only on success, but the pair callback is completed
                // either way, with success false for a non-zero result.
                if (normalRet == 0) {
                    mChannelController.bindDevice(mMac, securityRaw.deviceId);
                }
                PairRep pairRep = new PairRep();
                pairRep.success = normalRet == 0;
                superPairDeviceSuccess(pairRep);
                break;
            case 0:
                L.d(TAG, "type  FRA_QRY_DEV_INFO_RESP " + type + "  normalRet " + normalRet);
                // Type 0 is acted on only for a real BLEDevInfoBean; other beans that report type
                // 0 are skipped.
                if (isDevInfo) {
                    BLEDevInfoBean bean = (BLEDevInfoBean) data;
                    DeviceInfoRep deviceInfoRep = new DeviceInfoRep();
                    deviceInfoRep.deviceVersion = bean.getDeviceVersionString();
                    deviceInfoRep.protocolVersion = bean.getProtocalVersionString();
                    deviceInfoRep.srand = bean.getRandom();
                    deviceInfoRep.authKey = bean.getAuthKeyHexString();
                    // The report always marks the auth key as new and leaves the device id and MCU
                    // version empty.
                    deviceInfoRep.newAuthKey = true;
                    deviceInfoRep.devId = "";
                    deviceInfoRep.mcuVersion = "";
                    superFetchDeviceInfoRetSuccess(deviceInfoRep);
                }
                break;
            case 2:
                if (normalRet == 0) {
                    L.d(TAG, "cmd send success ");
                }
                break;
            case 4:

                // Type 4 uploads DPs with no acknowledgement; type 3 below also sends replyAck
                // after uploading.
                if (data instanceof BLEDpResponseBean) {
                    superUploadBleDps(0, 0, (BLEDpResponseBean) data);
                }

                break;
            case 3:
                if (data instanceof BLEDpResponseBean) {
                    superUploadBleDps(0, 0, (BLEDpResponseBean) data);
                }
                replyAck();
                break;
            case 10:
                // device-initiated requests, told apart by subtype
                if (normalRet == 0x81) {
                    // 0x81 and 0x82 are forwarded as BusinessResult codes 0 and 1;
                    // onBusinessResult maps those codes back to the timestamp and time replies.
                    if (onBleDeviceRequestListener != null) {
                        BusinessResult businessResult = new BusinessResult(0, 0);
                        onBleDeviceRequestListener.onResult(businessResult);
                    }
                } else if (normalRet == 0x82) {
                    if (onBleDeviceRequestListener != null) {
                        BusinessResult businessResult = new BusinessResult(0, 1);
                        onBleDeviceRequestListener.onResult(businessResult);
                    }
                } else if (normalRet == 0x84) {
                    // A device-initiated open passes no listener, unlike startDataChannel.
                    mChannelController.openDataChannel(null);
                } else if (normalRet == 0x85) {
                    // The DP time is passed through as the upload timestamp; a report without a DP
                    // bean is rejected with a failure ack.
                    if (data instanceof TimeDpResponseBean) {
                        TimeDpResponseBean timeDpResponseBean = (TimeDpResponseBean) data;
                        int time = timeDpResponseBean.dpTime;
                        if (timeDpResponseBean.dpResponseBean != null) {
                            superUploadBleDps(0, time, timeDpResponseBean.dpResponseBean);
                            replyTimeDpAck(true);
                        } else {
                            replyTimeDpAck(false);
                        }
                    }
                } else {
                    L.e(TAG, "onNotificationReceived: unhandled subtype  = " + normalRet);
                }
                break;
            case 12:
                // Type 12 is the device's answer to requestOTA: 0 starts streaming the image and
                // any other value aborts with the code in the message.
                if (normalRet == 0) {
                    sendOtaV1Data();
                } else {
                    onOtaError(205214, "upgrade reject. ret = " + String.valueOf(normalRet));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusinessResult(BusinessResult businessResult, ActionResponse<Boolean> callback) {

        // Code 0 sends the 13-digit timestamp reply and code 1 sends the calendar time reply. The
        // data must be a Long, otherwise nothing is sent.
        if (businessResult.getCode() == 0) {
            if (businessResult.getData() instanceof Long) {
                sendTimestampToDevice((Long) businessResult.getData());
            }
        } else if (businessResult.getCode() == 1 && businessResult.getData() instanceof Long) {
            sendTimeToDevice((Long) businessResult.getData());
        }
    }

    private void replyAck() {
        // Command 3 with an empty body acknowledges a type 3 DP report.
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(3)
                .setData(new byte[0]).setLength(0)
                .setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new RequestTag(TAG))
                .build();
        addXRequest(packet);
    }

    @Override
    public void startDataChannel(DataChannelListener channelListener) {
        mChannelController.openDataChannel(channelListener);
    }

    @Override
    public void startDataChannel(String productKey, int channelId, DataChannelListener channelListener) {
        // Channel-id data channels are not supported by this protocol; a listener is told so at
        // once and nothing is sent.
        if (channelListener != null) {
            channelListener.onFail(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void stopDataChannel() {
        // Nothing is written here; the controller sends the stop.
        mChannelController.sendStopCommand();
    }

    @Override
    public void syncDeviceAllDps(ActionResponse<String> callback) {
        // Command 4 asks the device to report all DPs. The callback only confirms the write with
        // an empty string; the DP values themselves arrive later as reports in onReceiveData.
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(4).setData(new byte[0]).setLength(0)
                .setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new XResponse() {
                    @Override
                    public void onCommandSuccess() {

                        L.d(TAG, "onCommandSuccess() called");
                        if (callback == null) {
                            return;
                        }
                        callback.onSuccess("");
                    }

                    @Override
                    public void onError(final Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        if (callback == null) {
                            return;
                        }
                        callback.onFailure(205200, "SEND_COMMAND_ERROR");
                    }
                })
                .build();
        addXRequest(packet);
    }

    @Override
    public void publishDps(DpsParams.DpList dpList, ActionResponse<Boolean> callback) {
        // Missing lists or no ids fail at once with DPS_IS_INVALID. The three lists are then
        // expected to have matching sizes and order.
        if (dpList.dpIds == null || dpList.dpTypes == null || dpList.dpValues == null || dpList.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            if (callback != null) {
                callback.onFailure(205203, "DPS_IS_INVALID");
            }
            return;
        }

        // Type 2 values have their bytes reversed in place, so the caller's DpList is changed;
        // passing the same list again would reverse them back.
        for (int i = 0; i < dpList.dpTypes.size(); i++) {
            if (dpList.dpTypes.get(i) == 2) {
                dpList.dpValues.get(i).reversalByteArray();
            }
        }

        // Parallel arrays: values[i] and lens[i] describe the i-th DP, in the same order as the
        // encoded ids and types.
        byte[][] values = new byte[dpList.dpValues.size()][];
        int lens[] = new int[dpList.dpValues.size()];
        for (int i = 0; i < dpList.dpValues.size(); i++) {
            values[i] = dpList.dpValues.get(i).getData();
            lens[i] = dpList.dpValues.get(i).getLen();
        }

        // The native library builds the combined DP body unencrypted; encryption is left to the
        // packet layer through the key 5 set below.
        byte[] data = BLEJniLib.getInstance().getCombineDpsNoEncrypt(IntListCodec.encode(dpList.dpIds), IntListCodec.encode(dpList.dpTypes), lens, values);

        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(2)
                .setData(data)
                .setLength(data.length)
                .setRandom(null)
                .setKey(getSecretKey5())
                .setKeyType(5)
                .setResponse(commandResponse(callback))
                .build();
        addXRequest(packet);
    }

    @Override
    public void unbindDevice(ActionResponse<Boolean> callback) {
        // Unbinding and resetting are the same operation here: both send command 6.
        resetDevice(callback);
    }

    @Override
    public void resetDevice(final ActionResponse<Boolean> callback) {
        // Command 6 with an empty body; the callback learns only whether the write succeeded.
        RequestPacket packet = new RequestPacket.Builder().setCmd(6).setData(new byte[0]).setLength(0).setRandom(null).setKey(getSecretKey5()).setKeyType(5).setResponse(commandResponse(callback)).build();
        addXRequest(packet);
    }

    /** Reports a sent command to callback: true once written, SEND_COMMAND_ERROR if the write failed. */
    private XResponse commandResponse(final ActionResponse<Boolean> callback) {
        return new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(TAG, "onCommandSuccess: ");
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(205200, "SEND_COMMAND_ERROR");
                }
            }
        };
    }

    @Override
    public void otaDevice(OtaParam param, OtaActionResponse callback) {
        // The superclass call runs first; the new model then replaces any earlier one, so a second
        // OTA starts again from the model's initial position.
        super.otaDevice(param, callback);
        mOtaV1Model = new OtaV1Model(param.data);
        requestOTA();
    }

    public void requestOTA() {
        RequestPacket packet = new RequestPacket.Builder()
                .setCmd(12).setData(new byte[0]).setLength(0).setRandom(null)
                .setKey(getSecretKey5()).setKeyType(5)
                .setResponse(new RequestTag(TAG))
                .build();
        // Command 12 with an empty body asks the device to accept an upgrade; streaming starts
        // only when the device's type 12 reply is 0.
        addXRequest(packet);
    }

    private void sendOtaV1Data() {
        // Progress is reported before every chunk and once more before the final request, so the
        // listener sees each step.
        onOtaPercentUpdate(mOtaV1Model.getPercent());
        byte[] packet = mOtaV1Model.getPacket();
        XRequest result;
        // A null packet means the model has no more chunks; the native library then builds the
        // end-of-transfer request from the model's offset, size and sequence. The final result
        // comes later as a BLEOtaBean.
        if (packet == null) {
            byte[] otaCmd = BLEJniLib.getInstance().getUpgradeSendOverRequest(mOtaV1Model.getOffset(), mOtaV1Model.getSize(), mOtaV1Model.getSequence());
            result = new XRequest(otaCmd, new XResponse() {
                @Override
                public void onCommandSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    onOtaError(205214, "send Error");
                }
            });
        } else {
            result = new XRequest(packet, new XResponse() {
                @Override
                public void onCommandSuccess() {
                    // Each chunk sends the next only after its own write succeeds, with a 30 ms
                    // pause on mHandler, so chunks never overlap. A failed write stops the chain
                    // with error 205214.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendOtaV1Data();
                        }
                    }, 30L);
                }

                @Override
                public void onError(Exception e) {
                    onOtaError(205214, "send Error");
                }
            });
        }
        // OTA writes go to the OTA service and characteristic instead of the default communication
        // characteristic.
        result.setServiceUuid(BleUuids.OTA_SERVICE);
        result.setCharacterUuid(BleUuids.OTA_CHAR);
        addXRequest(result);
    }
}
