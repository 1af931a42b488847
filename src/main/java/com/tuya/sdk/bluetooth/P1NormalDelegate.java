/*
 * Drives one BLE device over a Tuya protocol: it builds the connection, turns pairing, DP
 * publishing, reset, device-info and OTA calls into native-encoded request packages, and routes
 * every incoming notification back into those flows. Outgoing work always goes through
 * addXRequest, usually via addRequest, which attaches no per-request callback, so most results
 * arrive later as parsed beans in onReceiveData and are matched by numeric type. Pairing, OTA and
 * time sync are therefore chains: each device response in onReceiveData triggers the next request.
 * The shared securityRaw credentials feed both the password requests and the session key used to
 * encrypt DP commands, and a ChannelController owns everything on the data characteristic.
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
import com.tuya.sdk.ble.core.bean.RequestPackage;
import com.tuya.sdk.ble.core.bean.TimeDpResponseBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class P1NormalDelegate extends AbsProtocolDelegate implements DeviceDelegate {
    public static final String TAG = "tyble_P1NormalDelegate";
    public OtaV1Model mOtaV1Model;
    public ChannelController mChannelController;
    public FrameReceiver dataReceiver;
    public OtaV2Model mOtaV1PlusModel;

    /**
     * The receiver is handed this delegate so the native parser can call back into it while
     * decoding frames in onFrameReceived.
     */
    public P1NormalDelegate(ConnectOption option) {
        super(option);
        mChannelController = new ChannelController();
        dataReceiver = new FrameReceiver(this);
    }

    @Override
    public ConnectBuilder assembleConnectBuilder() {
        // Three services are registered: commands go out on the communication characteristic,
        // while replies arrive on the notify characteristic and data-channel frames on the data
        // characteristic, which onFrameReceived tells apart by UUID; connecting gives up after
        // 40000 ms.
        return new ConnectBuilder.Builder()
                .setAddress(mMac)
                .addCommunicationService(new ConnectOptions.TuyaUUID(BleUuids.commServiceUuid, BleUuids.commCharUuid))
                .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.notifyServiceUuid, BleUuids.notifyCharUuid))
                .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.dataServiceUuid, BleUuids.dataCharUuid, false))
                .setNotifyDelegate(this)
                .setAutoConnect(mConnectOpt.autoConnect)
                .setTimeout(40000)
                .setStatusChangedListener(this)
                .build();
    }

    @Override
    public void pairDevice(PairParam pairParam, final ActionResponse<PairRep> actionResponse) {
        // The super call comes first to keep the response, so superPairDeviceSuccess can complete
        // it later. A device without a password gets one set first; its type 5 reply then leads to
        // requestPaired.
        super.pairDevice(pairParam, actionResponse);
        if (!pairParam.hasPassword) {
            pairWithSetPassword();
        } else {
            requestPaired();
        }

    }

    @Override
    public void otaDevice(OtaParam otaParam, final OtaActionResponse actionResponse) {
        super.otaDevice(otaParam, actionResponse);
        // Both models are built from the same image because the upgrade version is known only from
        // the type 12 reply to requestOTA: version 3 uses the v2 model and any other version uses
        // the v1 model.
        mOtaV1Model = new OtaV1Model(otaParam.data);
        mOtaV1PlusModel = new OtaV2Model(otaParam.data);
        requestOTA();

    }

    @Override
    public void syncDeviceAllDps(ActionResponse<String> actionResponse) {
        // The status query is queued like any other request with no callback of its own; whatever
        // the device reports back comes in through onFrameReceived.
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getDeviceStatusQuery();
        addRequest(requestPackages);
    }

    @Override
    public void publishDps(DpPublishRequest.DpList dps, ActionResponse<Boolean> actionResponse) {
        List<Integer> list = dps.dpIds;
        // Rejects with 205203 when the id, type or value list is missing or there are no ids;
        // nothing is sent in that case.
        if (list == null || dps.types == null || dps.values == null || list.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            if (actionResponse != null) {
                actionResponse.onFailure(205203, "DPS_IS_INVALID");
            }
            return;
        }
        // Values whose type is 2 have their bytes reversed in place on the caller's objects before
        // encoding. The loop runs over the type list and indexes values with the same index, so
        // both lists are expected to line up.
        for (int j = 0; j < dps.types.size(); j++) {
            if (dps.types.get(j) == 2) {
                dps.values.get(j).reversalByteArray();
            }
        }
        // The native builder takes parallel arrays, so entry i of bytes and lens, together with
        // entry i of the id and type arrays, describe the same DP.
        byte[][] bytes = new byte[dps.values.size()][];
        int lens[] = new int[dps.values.size()];
        for (int i = 0; i < dps.values.size(); i++) {
            bytes[i] = dps.values.get(i).getData();
            lens[i] = dps.values.get(i).getLen();
        }
        // The session key encrypts the command; it is null when there is no password or key, as
        // getSessionKey shows.
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getDpsCommandList(IntListCodec.toIntArray(dps.dpIds), IntListCodec.toIntArray(dps.types), lens, bytes, getSessionKey());

        // Unlike addRequest, this request carries its own XResponse, so the caller learns success
        // once the write finishes, not when the device answers; a failed write reports 205200.
        XRequest xRequest = new XRequest(IntListCodec.encodeRequests(requestPackages), new XResponse() {
            @Override
            public void onCommandSuccess() {
                if (actionResponse != null) {
                    actionResponse.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception e) {
                if (actionResponse != null) {
                    actionResponse.onFailure(205200, "SEND_COMMAND_ERROR");
                }
            }
        });
        addXRequest(xRequest);
    }

    @Override
    public void unbindDevice(ActionResponse<Boolean> actionResponse) {
        // Unbinding and resetting send the same native unbind request, so both end the same way
        // for the device.
        resetDevice(actionResponse);
    }

    @Override
    public void resetDevice(final ActionResponse<Boolean> actionResponse) {
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getUnbindDeviceRequest();
        XResponse xResponse = new XResponse() {

            @Override
            public void onCommandSuccess() {
                L.d(TAG, "onCommandSuccess: ");
                if (actionResponse != null) {
                    actionResponse.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
                if (actionResponse != null) {
                    actionResponse.onFailure(205200, "SEND_COMMAND_ERROR");
                }
            }
        };
        XRequest xRequest = new XRequest(IntListCodec.encodeRequests(requestPackages), xResponse);
        addXRequest(xRequest);
    }

    @Override
    public void fetchDeviceInfoRet(DeviceInfoParam deviceInfoParam, ActionResponse<DeviceInfo> actionResponse) {
        // Write success here only logs; the info itself arrives later as a BLEDevInfoBean, which
        // onReceiveData turns into a DeviceInfoRep and passes to superFetchDeviceInfoRetSuccess.
        // Only a failed write ends the fetch early, with 205204.
        super.fetchDeviceInfoRet(deviceInfoParam, actionResponse);
        byte[] fetchCmd = BLEJniLib.getInstance().getDeviceInfoRequest();
        XRequest xre = new XRequest(fetchCmd, new XResponse() {

            @Override
            public void onCommandSuccess() {
                L.d(TAG, "onCommandSuccess: ");
            }

            @Override
            public void onError(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
                superFetchDeviceInfoRetError(205204, "FETCH_DEVICE_INFO_ERROR");
            }
        });
        addXRequest(xre);
    }

    @Override
    public byte[] getSecretKey(int mode) {
        // The mode argument is ignored; callers get an empty array instead of null when no session
        // key can be derived.
        byte[] mSessionKey = getSessionKey();
        return (mSessionKey == null) ? new byte[0] : mSessionKey;
    }

    @Override
    public void onFrameReceived(UUID service, UUID character, byte[] value) {
        // frames on the data characteristic belong to the data channel
        if (BleUuids.dataCharUuid.equals(character)) {
            mChannelController.onNotificationReceived(value);
            return;
        }
        // Every other frame is decoded by the native library; a null result means nothing usable
        // was parsed and the frame is dropped.
        Object object = BLEJniLib.getInstance().parseReceived(value, this.dataReceiver);
        if (object != null) {
            onReceiveData(object);
        }
    }


    @Override
    public void onBusinessResult(BusinessResult businessResult, ActionResponse<Boolean> actionResponse) {
        // Index 0 carries a millisecond timestamp that is sent as a 13-digit string, and index 1 a
        // time that is sent as calendar fields. Results that are not a Long are ignored for both.
        if (businessResult.getIndex() == 0) {
            if (businessResult.getResult() instanceof Long) {
                sendTimestampToDevice((Long) businessResult.getResult());
            }

        } else if (businessResult.getIndex() == 1) {
            if (businessResult.getResult() instanceof Long) {
                sendTimeToDevice((Long) businessResult.getResult());
            }
        }
    }

    @Override
    public void startDataChannel(final DataChannelListener dataChannelListener) {
        // The controller handles the opening; a device can also trigger it by itself with ext
        // subtype 132 in onReceiveData, in which case no listener is passed.
        mChannelController.openDataChannel(dataChannelListener);
    }

    @Override
    public void startDataChannel(String mcuVersion, int type, DataChannelListener dataChannelListener) {
        // This variant is never served by this delegate; the listener, if given, gets 205201 right
        // away.
        if (dataChannelListener != null) {
            dataChannelListener.onFail(205201, "FUNCTION_NOT_SUPPORT");
        }
    }

    @Override
    public void stopDataChannel() {
        mChannelController.sendStopCommand();
    }

    private void requestPaired() {
        // The reply is a type 1 response; when its status is 0, onReceiveData binds the data
        // channel and reports pairing success, and otherwise reports a failed pairing.
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getPairRequest(this.securityRaw.deviceId, this.securityRaw.password, getSessionKey());
        addRequest(requestPackages);
    }


    private byte[] getSessionKey() {
        byte[] password = null;
        // A key is derived only when both the password text and the raw key exist; otherwise null
        // is returned, which getSecretKey turns into an empty array.
        if (!TextUtils.isEmpty(securityRaw.password) && securityRaw.key != null) {
            password = securityRaw.password.getBytes();
            // The native derivation input is the raw key bytes followed by the password bytes, so
            // a 16-byte key and 6-byte password make a 22-byte array; the result is written into
            // the fixed 16-byte buffer.
            byte[] origin = new byte[securityRaw.key.length + password.length];
            System.arraycopy(securityRaw.key, 0, origin, 0, securityRaw.key.length);
            System.arraycopy(password, 0, origin, securityRaw.key.length, password.length);
            byte[] mSessionKey = new byte[16];
            BLEJniLib.madeSessionKey(origin, 12, mSessionKey);
            return mSessionKey;
        }
        return null;
    }

    private void pairWithSetPassword() {
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getSetPasswordRequest(securityRaw.password);
        addRequest(requestPackages);
    }

    private void addRequest(List<RequestPackage> requestPackages) {
        // The RequestTag replaces a callback, so responses to these packages are only seen through
        // onReceiveData.
        XRequest xRequest = new XRequest(IntListCodec.encodeRequests(requestPackages), new RequestTag(TAG));
        addXRequest(xRequest);
    }

    /**
     * Each known bean is reduced to a type and a status first. For ext and time-DP beans the
     * status slot holds the subtype instead, and the switch below acts on that pair. Beans of any
     * other class leave type at -1, which matches no case and is ignored.
     */
    public void onReceiveData(Object object) {
        int type = -1;
        int errorCode = -1;
        if (object instanceof NormalResponseBean) {
            type = ((NormalResponseBean) object).getType();
            errorCode = ((NormalResponseBean) object).getData();
        } else if (object instanceof ExtTypeResponseBean) {
            type = ((ExtTypeResponseBean) object).type;
            errorCode = ((ExtTypeResponseBean) object).subType;
        } else if (object instanceof TimeDpResponseBean) {
            type = ((TimeDpResponseBean) object).type;
            errorCode = ((TimeDpResponseBean) object).subType;
        } else if (object instanceof BLEDpResponseBean) {
            // DP reports carry no status, so errorCode stays -1 for them.
            type = ((BLEDpResponseBean) object).getType();
        } else if (object instanceof NormalResponseSecretBean) {
            type = ((NormalResponseSecretBean) object).getType();
            String data_ret = HexUtil.bytesToHex(((NormalResponseSecretBean) object).getData());
            // The encrypted status is turned into hex, decrypted with the session key and read as
            // decimal text; an empty result counts as status -1.
            String ret_secret_normal_response = AesCipher.decrypt(data_ret, getSecretKey(5), false);
            if (TextUtils.isEmpty(ret_secret_normal_response)) {
                errorCode = -1;
            } else {
                errorCode = Integer.parseInt(ret_secret_normal_response);
            }
        } else if (object instanceof BLEOtaBean) {
            L.d(TAG, "notify BLEOtaBean   .... status " + (((BLEOtaBean) object).getStatus()));
            int status_ota = ((BLEOtaBean) object).getStatus();
            // The v1 upgrade result comes only through this bean: status 0 finishes the upgrade,
            // and any other status fails it with 205214. The method returns because this bean
            // needs no dispatch by type.
            switch (status_ota) {
                case 0: {
                    onOtaSuccess(0);
                    break;
                }
                case 1: {
                    onOtaError(205214, "status error");
                    break;
                }
                default: {
                    onOtaError(205214, "status error,fail unknown");
                    break;
                }
            }
            return;
        } else if (object instanceof OTA2AccessBean) {
            type = ((OTA2AccessBean) object).getType();
            errorCode = ((OTA2AccessBean) object).getStatus();
        } else if (object instanceof OTA2IndexBean) {
            type = ((OTA2IndexBean) object).getType();
            errorCode = ((OTA2IndexBean) object).getStatus();
        } else if (object instanceof BLEDevInfoBean) {
            // Device info beans are forced onto type 0 so the switch can build the reply from
            // them.
            type = 0;
            errorCode = -1;
        }
        L.d(TAG, "type  " + type + "  normalRet " + errorCode);
        int normalRet = errorCode;
        switch (type) {
            case 0:
                L.d(TAG, "type  FRA_QRY_DEV_INFO_RESP " + type + "  normalRet " + errorCode);
                if (object instanceof BLEDevInfoBean) {
                    BLEDevInfoBean deviceInfoResp = (BLEDevInfoBean) object;
                    DeviceInfoRep deviceInfoRep = new DeviceInfoRep();
                    deviceInfoRep.deviceVersion = deviceInfoResp.getDeviceVersionString();
                    deviceInfoRep.protocolVersion = deviceInfoResp.getProtocalVersionString();
                    deviceInfoRep.srand = deviceInfoResp.getRandom();
                    deviceInfoRep.authKey = deviceInfoResp.getAuthKeyString();
                    deviceInfoRep.devId = "";
                    deviceInfoRep.mcuVersion = "";
                    superFetchDeviceInfoRetSuccess(deviceInfoRep);
                }
                break;

            case 1:
                L.d(TAG, "type  PAIR_RESP " + type + "  normalRet " + errorCode);
                // The data channel is bound to this device only after a successful pairing, so
                // later channel frames have a device key to work with.
                if (normalRet == 0) {
                    mChannelController.bindDevice(mMac, securityRaw.deviceKey);
                }
                PairRep pairRep = new PairRep();
                pairRep.success = normalRet == 0;
                superPairDeviceSuccess(pairRep);
                break;
            case 2:
                if (normalRet == 0) {
                    L.d(TAG, "cmd send success ");
                }
                break;
            case 3:
                // Both DP report types are uploaded with zero arguments, but only type 3 is
                // answered with replyAck.
                if (object instanceof BLEDpResponseBean) {
                    superUploadBleDps(0, 0, (BLEDpResponseBean) object);
                }
                replyAck();
                break;
            case 4:
                if (object instanceof BLEDpResponseBean) {
                    superUploadBleDps(0, 0, (BLEDpResponseBean) object);
                }
                break;

            case 5:
                L.d(TAG, "type  FRM_PWD_SET_RESP " + type + "  normalRet " + errorCode);
                if (normalRet == 0) {
                    requestPaired();
                } else {
                    PairRep pairRep1 = new PairRep();
                    pairRep1.success = false;
                    superPairDeviceSuccess(pairRep1);
                }
                break;
            case 10:
                // Subtypes 129 and 130 ask the app for a time value through the listener; when the
                // app answers through onBusinessResult with index 0 or 1, sendTimestampToDevice or
                // sendTimeToDevice replies with the same subtype. No request is raised if no
                // listener is set.
                if (errorCode == 129) {
                    if (onBleDeviceRequestListener != null) {
                        BusinessResult businessResult = new BusinessResult(0, 0);
                        onBleDeviceRequestListener.onDeviceRequest(businessResult);
                    }
                } else if (errorCode == 130) {
                    if (onBleDeviceRequestListener != null) {
                        BusinessResult businessResult = new BusinessResult(0, 1);
                        onBleDeviceRequestListener.onDeviceRequest(businessResult);
                    }

                } else if (errorCode == 132) {
                    mChannelController.openDataChannel(null);
                } else if (errorCode == 133) {
                    // A time-stamped DP report is uploaded with its dpTime and acknowledged as a
                    // success; a report without a DP payload is still acknowledged, but as a
                    // failure.
                    if (object instanceof TimeDpResponseBean) {
                        TimeDpResponseBean bean = ((TimeDpResponseBean) object);
                        int tm = bean.dpTime;
                        BLEDpResponseBean bleDpResponseBean = bean.dpResponseBean;
                        if (bleDpResponseBean != null) {
                            superUploadBleDps(0, tm, bleDpResponseBean);
                            replayTimeDpAck(true);
                        } else {
                            replayTimeDpAck(false);
                        }
                    }
                } else {
                    L.e(TAG, "onNotificationReceived: unhandled subtype  = " + errorCode);
                }
                break;


            case 13:
                if (normalRet == 0) {
                    // The v2 chain runs: file info accepted (13) leads to the offset query, whose
                    // answer (11) sets the start index and sends the first chunk. Each accepted
                    // chunk (14) then sends the next one until the model runs out, and the final
                    // result comes as type 15.
                    otaV2QueryRealFileOffset((OTA2AccessBean) object);
                } else {
                    onOtaError(205214, "ota 2.0 file info check error ret = " + normalRet);
                }
                break;

            case 14:
                if (normalRet == 0) {
                    otaV2SendData();
                } else {
                    onOtaError(205214, "send ota check data error!");
                }
                break;
            case 11:
                if (normalRet == 0) {
                    // Sending resumes from the index the device reports, not from zero, because
                    // the model's index is overwritten before the next chunk is taken.
                    int offset = ((OTA2IndexBean) object).getIndex();
                    mOtaV1PlusModel.setIndex(offset);
                    otaV2SendData();
                } else {
                    onOtaError(205214, "ota 2.0 upgrade can't update for index check error");
                }
                break;
            case 12:
                if (normalRet == 0) {
                    NormalResponseBean otanormalBean = (NormalResponseBean) object;
                    int version = otanormalBean.getVersion();
                    L.d(TAG, "[start][WARNING] upgrade start ,OTA version = " + version);
                    // The upgrade version in the start reply picks the path; version 3 also sets
                    // the model's maximum before the file info is built.
                    if (version == 3) {
                        mOtaV1PlusModel.setMaximum(otanormalBean.getMaximum());
                        setOTAV2FileInfo();
                    } else {
                        sendOtaV1Data();
                    }
                } else {
                    onOtaError(205214, "upgrade reject. ret = " + String.valueOf(normalRet));
                }
                break;
            case 15:
                if (normalRet == 0) {
                    onOtaSuccess(0);
                } else {
                    onOtaError(205214, " ota 2.0  result error ");
                }

                break;

        }
    }

    private void setOTAV2FileInfo() {
        String threeId = mBleOtaParam.id;
        // The file info comes from the v2 model together with the OTA parameter's id, and is sent
        // with its length.
        byte[] fileinfo = mOtaV1PlusModel.buildFileInfo(threeId);
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().getOTA2FileInfo(fileinfo, fileinfo.length);
        addRequest(requestPackages);
    }

    private void sendOtaV1Data() {
        // Progress is reported before the next packet is taken, so each call reports the position
        // reached by the previous packet.
        onOtaPercentUpdate(mOtaV1Model.getPercent());
        final byte[] cmd = mOtaV1Model.getPacket();
        XRequest xRequest;
        // A null packet means the image is used up, so a send-over request with the image's CRC,
        // length and version goes out instead; its write success does nothing, because the result
        // arrives later as a BLEOtaBean.
        if (cmd == null) {
            byte[] sendOver = BLEJniLib.getInstance().getUpgradeSendOverRequest(mOtaV1Model.getCrc(), mOtaV1Model.getLength(), mOtaV1Model.getVersion());
            xRequest = new XRequest(sendOver, new XResponse() {
                @Override
                public void onCommandSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    onOtaError(205214, "send Error");
                }
            });
        } else {
            xRequest = new XRequest(cmd, new XResponse() {

                @Override
                public void onCommandSuccess() {
                    // After each successful write the next packet is sent 20 ms later on the
                    // handler. The v1 upload therefore proceeds one packet at a time, and any
                    // write error stops it with 205214.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendOtaV1Data();
                        }

                    }, 20);

                }

                @Override
                public void onError(Exception e) {
                    onOtaError(205214, "send Error");
                }
            });
        }
        // v1 packets and the send-over request go to the OTA characteristic, not the default
        // communication one.
        xRequest.setServiceUuid(BleUuids.otaServiceUuid);
        xRequest.setCharacterUuid(BleUuids.otaCharUuid);
        addXRequest(xRequest);
    }

    public void requestOTA() {
        // The device answers with a type 12 response whose version decides between sendOtaV1Data
        // and the v2 file-info path.
        List<RequestPackage> packgs = BLEJniLib.getInstance().getUpgradeRequest();
        addRequest(packgs);
    }

    private void otaV2SendData() {
        byte[] cmd = mOtaV1PlusModel.getFileData();
        onOtaPercentUpdate(mOtaV1PlusModel.getPercent());
        // A null chunk from the model marks the end of the image, so the send-over request goes
        // out instead; the device answers it with the type 15 result.
        if (cmd != null) {
            List<RequestPackage> packgs = BLEJniLib.getInstance().getOTA2FileData(cmd);
            L.d(TAG, "otaV2SendData " + packgs.size());
            addRequest(packgs);
        } else {
            List<RequestPackage> packgs = BLEJniLib.getInstance().getOTA2FileDataSendOver();
            addRequest(packgs);
        }
    }

    private void otaV2QueryRealFileOffset(OTA2AccessBean ota2AccessBean) {
        // The v2 model works out the offset to query from the device's file-info reply, and it is
        // sent as an int converted to bytes.
        int index = mOtaV1PlusModel.getFileOffset(ota2AccessBean);

        List<RequestPackage> packgs = BLEJniLib.getInstance().getOTA2FileOffset(HexUtils.intToBytes(index));
        addRequest(packgs);
    }


    private void replyAck() {
        // The ack for a type 3 DP report, sent after the report has been uploaded.
        List<RequestPackage> packgs = BLEJniLib.getInstance().getReplayAckRequest();
        addRequest(packgs);
    }


    private void sendTimestampToDevice(long timestampMillis) {
        String mTimestamp = String.valueOf(timestampMillis);
        StringBuilder mTimeStrBuilder = new StringBuilder(mTimestamp);
        // left-pad the timestamp with zeros to 13 digits
        int count = 13 - mTimestamp.length();
        while (count > 0) {
            mTimeStrBuilder.insert(0, "0");
            count--;
        }
        mTimestamp = mTimeStrBuilder.toString();

        byte[] bytes = StringBytes.toBytes(mTimestamp);
        // Random hex bytes are appended after the digits before the ext request with subtype 129
        // is built.
        byte[] padding = HexUtils.hexToBytes(RandomSource.randomHex());
        bytes = ByteUtils.concat(bytes, padding);
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().generateExtRequest(129, bytes);
        addRequest(requestPackages);
    }

    private void sendTimeToDevice(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        byte[] weatherData = new byte[7];
        // Each field is cast to one byte. The year is sent as its offset from 2000, the month is
        // shifted from the Calendar's zero-based count to 1..12, and the weekday moves from
        // Calendar's 1..7 to 0..6, so Sunday becomes 0.
        weatherData[0] = (byte) ((calendar.get(Calendar.YEAR)) - 2000);
        weatherData[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        weatherData[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        weatherData[3] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        weatherData[4] = (byte) calendar.get(Calendar.MINUTE);
        weatherData[5] = (byte) calendar.get(Calendar.SECOND);
        weatherData[6] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        byte[] bytes = weatherData;
        // Random padding follows the seven calendar bytes, as in the timestamp reply, and the ext
        // request uses subtype 130.
        byte[] padding = HexUtils.hexToBytes(RandomSource.randomHex());
        bytes = ByteUtils.concat(bytes, padding);
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().generateExtRequest(130, bytes);
        addRequest(requestPackages);
    }

    private void replayTimeDpAck(boolean success) {
        byte[] weatherData = new byte[1];
        // The one status byte is 0 when the time-stamped DP was uploaded and 1 when it had no DP
        // payload; it is sent under subtype 133, the same subtype as the report.
        weatherData[0] = success ? (byte) 0 : (byte) 1;
        List<RequestPackage> requestPackages = BLEJniLib.getInstance().generateExtRequest(133, weatherData);
        addRequest(requestPackages);
    }
}
