/*
 * Drives a secured BLE link to one device. It builds the connection options and encrypts every
 * outgoing command with one of several keys derived from the shared SecurityParams. Each decoded
 * incoming frame is routed through dealWithResponse by its command code. Outgoing work starts in
 * the overridden action methods (device info, pairing, DP publish, activation, OTA, data channel),
 * and each one queues a CommandPacket through addXRequest. The device's answers come back through
 * onFrameReceived, PacketReceiver and dealWithResponse, which advance multi-step exchanges such as
 * the four-step certificate authentication, subpackaged sends, OTA transfer and the big-data
 * channel, some of them resuming on cloud callbacks from ConfigTokenService. State shared across
 * steps lives in fields such as reconnect, tempDeviceInfoRep, serverRandom, dpsSn, the data cache
 * and the subpackage helpers, and delayed handler messages are re-armed or removed as replies
 * arrive.
 */
package com.tuya.sdk.bluetooth;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.DataParseBean;
import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.connect.bean.SecurityRandomEncrypt;
import com.tuya.sdk.ble.core.connect.bean.SecurityServerCert;
import com.tuya.sdk.ble.core.packet.bean.BigDataClearRep;
import com.tuya.sdk.ble.core.packet.bean.BigDataSummaryRep;
import com.tuya.sdk.ble.core.packet.bean.BigDataSyncRep;
import com.tuya.sdk.ble.core.packet.bean.BulkDataRep;
import com.tuya.sdk.ble.core.packet.bean.BulkDataSummaryRep;
import com.tuya.sdk.ble.core.packet.bean.DataTransferRep;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.DeviceNetStatusRep;
import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.DpsSendRep;
import com.tuya.sdk.ble.core.packet.bean.IOTDataGetRep;
import com.tuya.sdk.ble.core.packet.bean.OTAFileRep;
import com.tuya.sdk.ble.core.packet.bean.OTAOffsetRep;
import com.tuya.sdk.ble.core.packet.bean.OTAResultRep;
import com.tuya.sdk.ble.core.packet.bean.OTASendRep;
import com.tuya.sdk.ble.core.packet.bean.OTAStartRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.Reps;
import com.tuya.sdk.ble.core.packet.bean.ResetRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth1Rep;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth2Rep;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth3Rep;
import com.tuya.sdk.ble.core.packet.bean.SendDevActivateInfoRep;
import com.tuya.sdk.ble.core.packet.bean.SendIOTDataRep;
import com.tuya.sdk.ble.core.packet.bean.SendWiFiInfoRep;
import com.tuya.sdk.ble.core.packet.bean.SimpleRep;
import com.tuya.sdk.ble.core.packet.bean.Time1ReqRep;
import com.tuya.sdk.ble.core.packet.bean.Time2ReqRep;
import com.tuya.sdk.ble.core.packet.bean.TimeDpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.UnbindRep;
import com.tuya.sdk.ble.core.packet.bean.WeatherGetRep;
import com.tuya.sdk.ble.core.packet.bean.WeatherOfSpecifiedLocation;
import com.tuya.sdk.ble.core.packet.bean.WiFiConfigResultRep;
import com.tuya.sdk.ble.core.packet.bean.WiFiDevInfoRep;
import com.tuya.sdk.blelib.utils.StringUtils;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.DevIotDataBean;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All device I/O in this class goes through addXRequest on the way out and onFrameReceived on the
 * way in, so protocol state only changes in those paths and in the cloud callbacks they trigger.
 */
public class P4SecurityProtocolDelegate extends AbsProtocolDelegate implements DeviceDelegate {
    /**
     * Fixed beacon-key width; pairDevice zero-pads a shorter beacon key to 16 bytes using the
     * literal value rather than this constant.
     */
    public static final int BEACON_KEY_LEN = 16;
    /**
     * Largest MTU requested when connecting; assembleConnectBuilder uses the same value 246 as its
     * literal default.
     */
    public static final int MAX_MTU = 246;
    public static final String TAG = "tyble_P4SecurityProtocolDelegate";
    /**
     * Optional id source, consulted only by startDataChannelByDevice when the data cache has no
     * MAC yet; while it is null the MAC stays empty in that path.
     */
    public DeviceIdProvider delegateCallCotroller;
    /**
     * Holds big-data channel state across frames: the big-data and bulk summaries, received
     * packets, the saved CRC32, the retransmission index and the upload batches.
     */
    public V4ChannelDataCache mDataCache;
    /**
     * Packetizer for an IoT payload; a new one is made per startIotDataTransfer and advanced each
     * time the device answers command 32794 with status 1.
     */
    public SubpackageHelper mSendIOTDataToDeviceHelper;
    /**
     * Created per otaDevice call and read by every OTA reply branch, so an OTA reply arriving
     * before otaDevice has run has no model to work with.
     */
    public OtaV2DataModel otaV2DataModel;
    /**
     * Packetizer for activated info; replaced on each sendActivatedInfo call and advanced when the
     * device answers command 27 with status 1.
     */
    public SubpackageHelper sendDataToDeviceHelper;
    /**
     * Random returned by the cloud in step 3 of authentication and needed again in step 4 to
     * verify the device's signature of it.
     */
    public String serverRandom;
    /**
     * Device info held from the command 0 reply until authentication finishes, so step 4 can
     * report it; saveBatchData also reads its devId to choose the log channel.
     */
    public DeviceInfoRep tempDeviceInfoRep;
    /**
     * Set from DeviceInfoParam on every fetchDeviceInfoRet; selects key 4 or key 1 for command 0,
     * key 5 or key 2 for the auth steps, and which auth path the device info reply follows.
     */
    public boolean reconnect = false;
    /**
     * DP publish sequence, pre-incremented in publishDps so the first value sent after a reset is
     * 1; reset to 0 when a pair reply reports the device bound.
     */
    public int dpsSn = 0;
    /**
     * Guards the single big-data channel: both app and device starts test it, and success, error
     * and stop all clear it.
     */
    public AtomicBoolean mIsDataChannelRunning = new AtomicBoolean(false);
    public ConfigTokenService mBusiness = new ConfigTokenService();
    /**
     * Reassembles raw notification bytes into Ret objects for dealWithResponse.
     */
    public PacketReceiver receiver = new PacketReceiver(this);

    /**
     * Always true for this delegate.
     */
    @Override
    public boolean needCloudAuthKey() {
        return true;
    }

    /**
     * Binds the cache to the device id from the options at once; the cache's MAC is filled later
     * by startDataChannel, setDevId or the DeviceIdProvider.
     */
    public P4SecurityProtocolDelegate(ConnectOption connectOption) {
        super(connectOption);
        this.mDataCache = new V4ChannelDataCache();
        this.mDataCache.setDevId(connectOption.devId);
    }

    /**
     * Chooses the MTU: 246 by default, 23 for one listed model or when the platform is below API
     * 23, and 246 again if reading the Build fields throws. For example, a phone on API 22 asks
     * for 23 whatever its model. The builder registers this object as both notify delegate and
     * status listener, which is how frames reach onFrameReceived.
     */
    @Override
    public ConnectBuilder assembleConnectBuilder() {
        int mtu;
        int modelMtu = 246;
        try {
            String upperCase = Build.MODEL.toUpperCase();
            Build.BRAND.toUpperCase();
            // The comparison is against the upper-cased model string, so the listed model must be
            // written in capitals to match.
            if (TextUtils.equals("M2004J7BC", upperCase)) {
                modelMtu = 23;
            }
            mtu = Build.VERSION.SDK_INT >= 23 ? modelMtu : 23;
        } catch (Exception e) {
            e.printStackTrace();
            mtu = 246;
        }
        // Uses a 40000 ms connection timeout; autoConnect comes from the caller's ConnectOption.
        return new ConnectBuilder.Builder().setAddress(this.mMac).addCommunicationService(new ConnectOptions.TuyaUUID(BleUuids.SERVICE_UUID, BleUuids.CHARACTER_UUID)).addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.NOTIFY_SERVICE_UUID, BleUuids.NOTIFY_CHARACTER_UUID)).setNotifyDelegate(this).setTimeout(40000L).setAutoConnect(this.mConnectOpt.autoConnect).setMtu(mtu).setStatusChangedListener(this).build();
    }

    /**
     * Every outgoing request in this class passes through here. A request built without a service
     * UUID gets the default communication service and characteristic, while one that already has a
     * service keeps its own characteristic too. Command packets are stamped with the current GATT
     * MTU before the base class queues them, so builders that skip .mtu() still carry it.
     */
    @Override
    public void addXRequest(XRequest xRequest) {
        if (xRequest.getServiceUuid() == null) {
            xRequest.setServiceUuid(BleUuids.SERVICE_UUID);
            xRequest.setCharacterUuid(BleUuids.CHARACTER_UUID);
        }
        if (xRequest instanceof CommandPacket) {
            ((CommandPacket) xRequest).setGattMtu(this.mGattMTU);
        }
        super.addXRequest(xRequest);
    }

    /**
     * Both UUIDs are ignored, so every notification goes through the same receiver; a null parse
     * result drops the frame.
     */
    @Override
    public void onFrameReceived(UUID service, UUID characteristic, byte[] value) {
        Ret parse = this.receiver.parse(value);
        if (parse != null) {
            onReceiveData(parse);
        }
    }

    /**
     * On a failed parse the reps is replaced with a blank Reps before dispatch. Every branch that
     * needs a specific response class then drops the frame, while branches that act on ret.code
     * and ret.sn alone still answer the device, such as the local time request or the net status
     * ack.
     */
    public void onReceiveData(Ret ret) {
        Reps reps = ret.reps;
        if (reps.success()) {
            dealWithResponse(ret);
        } else {
            L.e(TAG, "onReceiveData: not success  = " + reps);
            ret.reps = new Reps();
            dealWithResponse(ret);
        }
    }

    /**
     * Maps a key type to its derivation: 1 is the local key, 2 is the auth key plus the device
     * random, 4 is the session key, and 5 is the session key plus the device random. Any other
     * type, including 3, gives null. Callers pass the same number as keyType on the packet.
     */
    @Override
    public byte[] getSecretKey(int keyType) {
        return keyType == 1 ? getSecretKey1() : keyType == 2 ? getSecretKey2() : keyType == 4 ? getSecretKey4() : keyType == 5 ? getSecretKey5() : null;
    }

    /**
     * Key 1 is the hex localKey decoded as-is, or an empty array when no local key is stored;
     * command 0 uses it on a first connection.
     */
    private byte[] getSecretKey1() {
        L.i(TAG, "getSecretKey1() called");
        if (!TextUtils.isEmpty(this.securityRaw.localKey)) {
            return HexUtils.hexToBytes(this.securityRaw.localKey);
        }
        return new byte[0];
    }

    /**
     * Random sent alongside key 1 for command 0 on a first connection; empty when localRandom is
     * absent.
     */
    private byte[] getSecretKey1Random() {
        if (!TextUtils.isEmpty(this.securityRaw.localRandom)) {
            return HexUtils.hexToBytes(this.securityRaw.localRandom);
        }
        return new byte[0];
    }

    /**
     * Key 2 needs srand and authKey from the command 0 reply, so it is empty until
     * dealWithResponse has stored them. The base is key 1 when the device reported newAuthKey,
     * otherwise the authKey string passed through CryptoUtils.encrypt; srand is appended and the
     * whole is encrypted again.
     */
    private byte[] getSecretKey2() {
        L.i(TAG, "getSecretKey2() called");
        SecurityParams securityParams = this.securityRaw;
        if (securityParams.srand != null && securityParams.authKey != null) {
            return CryptoUtils.encrypt(ByteUtils.concat(securityParams.newAuthKey ? getSecretKey1() : CryptoUtils.encrypt(securityParams.authKey.getBytes()), this.securityRaw.srand));
        }
        return new byte[0];
    }

    /**
     * Key 4 is the hex session key passed through CryptoUtils.encrypt; command 0 uses it on
     * reconnect, and it is empty when no session key is stored.
     */
    private byte[] getSecretKey4() {
        L.i(TAG, "getSecretKey4() called");
        if (TextUtils.isEmpty(this.securityRaw.sessionKey)) {
            return new byte[0];
        }
        return CryptoUtils.encrypt(HexUtils.toByteArray(this.securityRaw.sessionKey));
    }

    /**
     * Key 5 mixes the session key with srand, so it also depends on a stored device info reply;
     * most commands after authentication use it.
     */
    private byte[] getSecretKey5() {
        L.i(TAG, "getSecretKey5() called");
        if (!TextUtils.isEmpty(this.securityRaw.sessionKey) && this.securityRaw.srand != null) {
            return CryptoUtils.encrypt(ByteUtils.concat(HexUtils.toByteArray(this.securityRaw.sessionKey), this.securityRaw.srand));
        }
        return new byte[0];
    }

    /**
     * Dispatches on ret.code. Each branch first checks that reps is the expected class and returns
     * silently if not. Codes 0, 21, 22 and 23 drive the certificate handshake, 12 to 16 drive OTA,
     * and 7 to 11 drive the big-data channel. The others relay device requests to listeners,
     * finish pending callbacks or send acks. Codes not listed here have no effect.
     */
    private void dealWithResponse(Ret ret) {
        L.i(TAG, "dealWithResponse: ret" + ret);
        int code = ret.code;
        if (code == 0) {
            if (!(ret.reps instanceof DeviceInfoRep)) {
                return;
            }
            DeviceInfoRep deviceInfoRep = (DeviceInfoRep) ret.reps;
            // These three values feed getSecretKey2 and getSecretKey5, so they are stored before
            // any auth step builds its packet.
            SecurityParams securityParams = this.securityRaw;
            securityParams.newAuthKey = deviceInfoRep.newAuthKey;
            securityParams.srand = deviceInfoRep.srand;
            securityParams.authKey = deviceInfoRep.authKey;
            this.tempDeviceInfoRep = deviceInfoRep;
            // On reconnect the cloud certificate fetch is skipped. Server auth runs only when the
            // device asks for both device and server auth, and step 1 then sends the bare payload
            // {0}, encrypted with key 5.
            if (this.reconnect) {
                if (!deviceInfoRep.v4NeedAuth || !deviceInfoRep.v4NeedServerAuth) {
                    superFetchDeviceInfoRetSuccess(deviceInfoRep);
                    return;
                } else {
                    step1SendServerCert(true, null);
                    return;
                }
            } else if (deviceInfoRep.v4NeedAuth) {
                this.mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
                authIdentityAfterDeviceInfo();
                return;
            } else {
                superFetchDeviceInfoRetSuccess(deviceInfoRep);
            }
        } else if (code == 21) {
            if (!(ret.reps instanceof SecurityAuth1Rep)) {
                return;
            }
            SecurityAuth1Rep securityAuth1Rep = (SecurityAuth1Rep) ret.reps;
            // State 0 continues the handshake with the device's random and cancels the 10-second
            // message 100 posted by step 1; steps 2 and 3 below follow the same pattern. Any other
            // state ends fetch-device-info with the step's error.
            if (securityAuth1Rep.state == 0) {
                this.mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
                step2EncryptDataByServerCert(securityAuth1Rep.deviceRandom);
                return;
            }
            superFetchDeviceInfoRetError(205207, "AUTH_STEP1_DEVICE_ERROR");
        } else if (code == 22) {
            if (!(ret.reps instanceof SecurityAuth2Rep)) {
                return;
            }
            SecurityAuth2Rep securityAuth2Rep = (SecurityAuth2Rep) ret.reps;
            if (securityAuth2Rep.state == 0) {
                this.mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
                step3AuthDeviceCertByServer(securityAuth2Rep.deviceCert);
                return;
            }
            superFetchDeviceInfoRetError(205209, "AUTH_STEP2_DEVICE_ERROR");
        } else if (code == 23) {
            if (!(ret.reps instanceof SecurityAuth3Rep)) {
                return;
            }
            SecurityAuth3Rep securityAuth3Rep = (SecurityAuth3Rep) ret.reps;
            if (securityAuth3Rep.state == 0) {
                this.mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
                step4AuthServerCertEncryptData(securityAuth3Rep.serverRandomSign);
                return;
            }
            superFetchDeviceInfoRetError(205211, "AUTH_STEP3_DEVICE_ERROR");
        } else if (code == 1) {
            if (!(ret.reps instanceof PairRep)) {
                return;
            }
            PairRep pairRep = (PairRep) ret.reps;
            com.tuya.sdk.bluetooth.PairRep pairResult = new com.tuya.sdk.bluetooth.PairRep();
            pairResult.success = pairRep.bindStatus;
            // A bound pair restarts DP numbering, so the next publishDps sends sequence 1.
            if (pairResult.success) {
                this.dpsSn = 0;
            }
            superPairDeviceSuccess(pairResult);
        } else if (code == 12) {
            if (!(ret.reps instanceof OTAStartRep)) {
                return;
            }
            OTAStartRep oTAStartRep = (OTAStartRep) ret.reps;
            // The transfer continues only if the device allows it and reports OTA version 3. Its
            // maxLimit is then handed to the model before the file info is sent.
            if (!oTAStartRep.allowUpdate || oTAStartRep.otaVersion != 3) {
                onOtaError(205214, "FUN_SENDER_OTA_START");
                return;
            }
            this.otaV2DataModel.setMaxLimit(oTAStartRep.maxLimit);
            sendOTAInfo();
        } else if (code == 13) {
            if (!(ret.reps instanceof OTAFileRep)) {
                return;
            }
            OTAFileRep oTAFileRep = (OTAFileRep) ret.reps;
            if (oTAFileRep.state == 0) {
                // The model derives the starting offset from the device's file reply; the device
                // then answers command 14 with the offset the model adopts.
                sendOTAOffset(this.otaV2DataModel.getFileOffset(oTAFileRep));
            } else {
                onOtaError(205214, "FUN_SENDER_OTA_FILE");
            }
        } else if (code == 14) {
            if (!(ret.reps instanceof OTAOffsetRep)) {
                return;
            }
            this.otaV2DataModel.setOffset(((OTAOffsetRep) ret.reps).offset);
            sendOTAData();
        } else if (code == 15) {
            if (!(ret.reps instanceof OTASendRep)) {
                return;
            }
            // Each acknowledged chunk triggers the next. When no data is left, sendOTAData sends
            // command 16 instead, and the outcome arrives as code 16.
            if (((OTASendRep) ret.reps).state == 0) {
                sendOTAData();
            } else {
                onOtaError(205214, "FUN_SENDER_OTA_UPGRADE");
            }
        } else if (code == 16) {
            if (!(ret.reps instanceof OTAResultRep)) {
                return;
            }
            if (((OTAResultRep) ret.reps).state == 0) {
                onOtaSuccess(this.mBleOtaParam.type);
            } else {
                onOtaError(205214, "TY_LOG_MSG_RESULT_FAIL");
            }
        } else if (code == 5) {
            if (!(ret.reps instanceof UnbindRep)) {
                return;
            }
            L.i(TAG, "dealWithResponse:FUN_SENDER_UNBIND, unbindRet = " + ((UnbindRep) ret.reps).status);
        } else if (code == 39) {
            if (!(ret.reps instanceof DpsSendRep)) {
                return;
            }
            L.i(TAG, "dealWithResponse:FUN_SENDER_DPS2, sendDpsRet = " + ((DpsSendRep) ret.reps).status);
        } else if (code == 6) {
            if (!(ret.reps instanceof ResetRep)) {
                return;
            }
            L.i(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET, resetRet = " + ((ResetRep) ret.reps).status);
        } else if (code == 32774) {
            if (!ret.reps.success()) {
                L.d(TAG, "dealWithResponse:FUN_RECEIVE_DP2 parse error " + ret);
                replyDpsReportAck(ret.code, ret.sn, 0, 0, 0, 0, false);
                return;
            }
            if (!(ret.reps instanceof DpsReportRep)) {
                return;
            }
            DpsReportRep dpsReportRep = (DpsReportRep) ret.reps;
            if (dpsReportRep.needAck) {
                replyDpsReportAck(ret.code, ret.sn, dpsReportRep.version, dpsReportRep.sn, dpsReportRep.b_type, dpsReportRep.flag, true);
            }
            superUploadBleDps(dpsReportRep.type, dpsReportRep.flag, 0, dpsReportRep.bleDpResponseBean);
        } else if (code == 32775) {
            if (!ret.reps.success()) {
                L.d(TAG, "dealWithResponse:FUN_RECEIVE_TIME_DP2 parse error " + ret);
                replyDpsReportAck(ret.code, ret.sn, 0, 0, 0, 0, false);
                return;
            }
            if (!(ret.reps instanceof TimeDpsReportRep)) {
                return;
            }
            TimeDpsReportRep timeDpsReportRep = (TimeDpsReportRep) ret.reps;
            if (timeDpsReportRep.needAck) {
                replyDpsReportAck(ret.code, ret.sn, timeDpsReportRep.version, timeDpsReportRep.sn, timeDpsReportRep.b_type, timeDpsReportRep.flag, true);
            }
            superUploadBleDps(timeDpsReportRep.type, timeDpsReportRep.flag, timeDpsReportRep.dpTime, timeDpsReportRep.bleDpResponseBean);
        } else if (code == 32785) {
            // Time requests go to the listener as BusinessResult index 0 or 1, carrying the
            // frame's sn. onBusinessResult later sends the answer. Without a listener the request
            // is dropped and never answered.
            if (!(ret.reps instanceof Time1ReqRep) || this.onBleDeviceRequestListener == null) {
                return;
            }
            BusinessResult businessResult = new BusinessResult(ret.sn, 0);
            this.onBleDeviceRequestListener.onRequest(businessResult);
        } else if (code == 32786) {
            if (!(ret.reps instanceof Time2ReqRep) || this.onBleDeviceRequestListener == null) {
                return;
            }
            BusinessResult businessResult = new BusinessResult(ret.sn, 1);
            this.onBleDeviceRequestListener.onRequest(businessResult);
        } else if (code == 7) {
            // Every data channel frame restarts the 10-second idle timer through
            // notifyTimeOutMill.
            notifyTimeOutMill();
            if (ret.reps instanceof BigDataSummaryRep) {
                this.mDataCache.setBigDataSummary((BigDataSummaryRep) ret.reps);
                // Resume path: the summary's CRC matches one saved earlier. If bulks remain after
                // the retransmission index, the next one is requested; for example, bulkNum 5 with
                // index 2 requests bulk 3. Otherwise data already uploaded is only cleared on the
                // device, and data received but not yet uploaded is parsed from the cache.
                if (this.mDataCache.isBigDataCrcMatch(((BigDataSummaryRep) ret.reps).totalPkgCRC32)) {
                    int retransBulkIndex = this.mDataCache.getRetransBulkIndex();
                    BigDataSummaryRep bigDataSummaryRep = (BigDataSummaryRep) ret.reps;
                    if (bigDataSummaryRep.bulkNum > retransBulkIndex + 1) {
                        getBulkSummary(bigDataSummaryRep.type, retransBulkIndex + 1);
                        return;
                    } else if (this.mDataCache.isPackageReceived(bigDataSummaryRep.totalPkgCRC32)) {
                        clearBigData(((BigDataSummaryRep) ret.reps).type);
                        onDataChannelSuccess();
                        return;
                    } else {
                        dealWithBigData(((BigDataSummaryRep) ret.reps).type);
                        return;
                    }
                }
                // New data: its CRC is saved for later checks and resumes, and reception starts at
                // bulk 0.
                L.d(TAG, "not support break point reTrans");
                this.mDataCache.saveBigDataCrc32(((BigDataSummaryRep) ret.reps).totalPkgCRC32);
                getBulkSummary(((BigDataSummaryRep) ret.reps).type, 0);
                return;
            }
            onDataChannelError(205101, "BIG_DATA_SUMMARY_ERROR");
        } else if (code == 8) {
            notifyTimeOutMill();
            Reps bulkDataSummaryRep = ret.reps;
            if (!(bulkDataSummaryRep instanceof BulkDataSummaryRep) || !bulkDataSummaryRep.success()) {
                onDataChannelError(205102, "BULK_SUMMARY_ERROR");
            } else {
                this.mDataCache.setBulkSummary((BulkDataSummaryRep) ret.reps);
            }
        } else if (code == 9) {
            notifyTimeOutMill();
            Reps bulkDataRep = ret.reps;
            if (!(bulkDataRep instanceof BulkDataRep) || !bulkDataRep.success()) {
                onDataChannelError(205103, "PKG_DATA_ERROR");
            } else {
                // receiveBulkData returns true when the packet completes its bulk and false when
                // the bulk is still incomplete; a null result is ignored. On false, the same
                // bulk's summary is requested again while the channel is running.
                Boolean receiveBulkData = this.mDataCache.receiveBulkData(((BulkDataRep) ret.reps).bulkIndex, ((BulkDataRep) ret.reps).pkgIndex, ((BulkDataRep) ret.reps).pkgValue);
                if (receiveBulkData != null) {
                    if (receiveBulkData.booleanValue()) {
                        if (this.mDataCache.getBigDataSummary() == null) {
                            onDataChannelError(205104, "BIG_DATA_SUMMARY_IS_NULL");
                            return;
                        } else if (this.mDataCache.getBulkSummary() == null) {
                            onDataChannelError(205105, "BULK_DATA_SUMMARY_IS_NULL");
                            return;
                        } else {
                            int bulkNum = this.mDataCache.getBigDataSummary().bulkNum;
                            short s = this.mDataCache.getBulkSummary().bulkIndex;
                            // Bulk indices start at 0. With bulkNum 3, completing bulk 1 requests
                            // bulk 2, and completing bulk 2 ends reception. The data is then
                            // parsed if the summary sets needParseData; otherwise the channel
                            // fails as unsupported.
                            if (bulkNum - 1 > s) {
                                onDataChannelProgress(this.mDataCache.getProgress());
                                getBulkSummary(this.mDataCache.getBigDataSummary().type, s + 1);
                                return;
                            } else {
                                onDataChannelProgress(this.mDataCache.getProgress());
                                if (this.mDataCache.getBigDataSummary() != null && this.mDataCache.getBigDataSummary().needParseData) {
                                    dealWithBigData(this.mDataCache.getBigDataSummary().type);
                                    return;
                                } else {
                                    onDataChannelError(205106, "NOT SUPPORT PASS THROUGH");
                                    return;
                                }
                            }
                        }
                    } else if (this.mIsDataChannelRunning.get()) {
                        getBulkSummary(this.mDataCache.getBigDataSummary().type, ((BulkDataRep) ret.reps).bulkIndex);
                    }
                }
            }
        } else if (code == 10) {
            Reps bigDataClearRep = ret.reps;
            if (!(bigDataClearRep instanceof BigDataClearRep) || !bigDataClearRep.success()) {
                return;
            }
            // The clear reply drops only the cached data for the current summary's CRC, so the
            // summary must still be present to say which.
            if (this.mDataCache.getBigDataSummary() == null) {
                onDataChannelError(205104, "BIG_DATA_SUMMARY_IS_NULL");
                return;
            }
            V4ChannelDataCache v4ChannelDataCache = this.mDataCache;
            v4ChannelDataCache.clearCache(v4ChannelDataCache.getBigDataSummary().totalPkgCRC32);
        } else if (code == 11) {
            Reps bigDataSyncRep = ret.reps;
            if (!bigDataSyncRep.success() || !(bigDataSyncRep instanceof BigDataSyncRep)) {
                return;
            }
            // The device asks to start the data channel for the given type;
            // startDataChannelByDevice decides whether the channel is free.
            startDataChannelByDevice(((BigDataSyncRep) bigDataSyncRep).type);
        } else if (code == 64) {
            if (!(ret.reps instanceof SimpleRep)) {
                return;
            }
            boolean status = ((SimpleRep) ret.reps).status;
            L.d(TAG, "dealWithResponse:FUN_SENDER_ZIG_BEE_ACTIVATE_INFO, sendStatus = " + status);
            superSendZigBeeActivateInfoSuccess(status);
        } else if (code == 65) {
            if (!(ret.reps instanceof SimpleRep)) {
                return;
            }
            boolean status = ((SimpleRep) ret.reps).status;
            L.d(TAG, "dealWithResponse:FUN_SENDER_ZIG_BEE_OLD_ACTIVATE, sendStatus = " + status);
            superSendZigBeeOldActivateSuccess(status);
        } else if (code == 33) {
            if (!(ret.reps instanceof SendWiFiInfoRep)) {
                return;
            }
            boolean status = ((SendWiFiInfoRep) ret.reps).status;
            L.d(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO, sendStatus = " + status);
            superSendActivateInfoSuccess(status);
        } else if (code == 28) {
            if (!(ret.reps instanceof SendWiFiInfoRep)) {
                return;
            }
            L.d(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO_2, sendStatus = " + ((SendWiFiInfoRep) ret.reps).status);
        } else if (code == 27) {
            if (!(ret.reps instanceof SendDevActivateInfoRep)) {
                return;
            }
            int status = ((SendDevActivateInfoRep) ret.reps).status;
            L.d(TAG, "dealWithResponse:FUN_SENDER_DEVICE_ACTIVATE_INFO, status = " + status);
            // Status 1 asks for the next subpackage, 0 completes the send, and 2 and 3 fail it;
            // any other value is ignored and leaves the send pending.
            if (status == 0) {
                superSendDeviceActivatedInfoRetSuccess();
            } else if (status == 1) {
                sendActivatedInfoSubpackage();
            } else if (status == 2) {
                superSendDeviceActivatedInfoRetError(205226, "SEND_DEV_ACTIVATE_INFO_SUBCONTRACT_ERROR");
            } else if (status == 3) {
                superSendDeviceActivatedInfoRetError(205227, "SEND_DEV_ACTIVATE_INFO_UNKNOWN_ERROR");
            }
        } else if (code == 26) {
            if (!(ret.reps instanceof WiFiDevInfoRep)) {
                return;
            }
            L.d(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO, WiFiDevInfoRep:" + JSONObject.toJSONString(ret.reps));
            superFetchWifiDevInfoRetSuccess((WiFiDevInfoRep) ret.reps);
        } else if (code == 34) {
            if (!(ret.reps instanceof WiFiConfigResultRep)) {
                return;
            }
            int type = ((WiFiConfigResultRep) ret.reps).type;
            MultiModeDevStatusListener multiModeDevStatusListener = this.onMultiModeDevStatusListener;
            if (multiModeDevStatusListener != null) {
                multiModeDevStatusListener.onStatusChanged(type);
            }
        } else if (code == 30) {
            // The ack is sent whatever happens below, and it carries whether the frame parsed.
            boolean success = ret.reps.success();
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_NET_STATUS parse error " + ret);
            } else {
                if (ret.reps instanceof DeviceNetStatusRep) {
                    int status = ((DeviceNetStatusRep) ret.reps).status;
                    L.i(TAG, "handlerBusinessRet:FUN_RECEIVE_NET_STATUS =  status =  " + status);
                    if (this.onBleDeviceRequestListener != null) {
                        BusinessResult businessResult = new BusinessResult(ret.sn, 2);
                        businessResult.setResult(Integer.valueOf(status));
                        this.onBleDeviceRequestListener.onRequest(businessResult);
                    }
                }
            }
            replyNetStatusAck(ret.sn, success);
        } else if (code == 32789) {
            // Weather request: a bad frame is answered with byte 1. A good one is acked with byte
            // 0 at once, and the requested keys go to the listener as JSON under index 5, whose
            // data is sent later through onBusinessResult.
            if (!(ret.reps instanceof WeatherGetRep) || !ret.reps.success()) {
                sendErrorToDevice(32789);
                return;
            }
            sendDataToDeviceWithNoCallback(32789, new byte[]{0});
            if (this.onBleDeviceRequestListener != null) {
                BusinessResult businessResult = new BusinessResult(ret.sn, 5);
                businessResult.setExtra(JSON.toJSONString(((WeatherGetRep) ret.reps).weatherKeys));
                this.onBleDeviceRequestListener.onRequest(businessResult);
            }
        } else if (code == 35) {
            if (!(ret.reps instanceof DataTransferRep)) {
                return;
            }
            notifyDataTransferReport(((DataTransferRep) ret.reps).value);
        } else if (code == 32787) {
            // A local time request is answered immediately from the phone's clock; no listener is
            // involved.
            sendDataToDeviceWithNoCallback(32787, packLocalTime());
        } else if (code == 32791) {
            if (!(ret.reps instanceof WeatherOfSpecifiedLocation) || !ret.reps.success()) {
                sendErrorToDevice(32791);
                return;
            }
            sendDataToDeviceWithNoCallback(32791, new byte[]{0});
            if (this.onBleDeviceRequestListener != null) {
                // locationType 1 maps to index 4 and any other value to 3; onBusinessResult
                // answers both indices the same way.
                BusinessResult businessResult = new BusinessResult(ret.sn, ((WeatherOfSpecifiedLocation) ret.reps).locationType == 1 ? 4 : 3);
                businessResult.setExtra(JSON.toJSONString(((WeatherOfSpecifiedLocation) ret.reps).weatherKeys));
                this.onBleDeviceRequestListener.onRequest(businessResult);
            }
        } else if (code == 32793) {
            // IoT data request: the reply repeats the request's sub command and type with a
            // one-byte status, 1 for a bad frame and 0 for a good one; a frame that did not parse
            // at all is answered with the bare status byte 1. On success, the exchanged
            // data goes to the listener under index 6.
            if (!(ret.reps instanceof IOTDataGetRep) || !ret.reps.success()) {
                if (ret.reps instanceof IOTDataGetRep) {
                    sendDataToDeviceWithNoCallback(32793, wrapIoTData((IOTDataGetRep) ret.reps, new byte[]{1}));
                } else {
                    sendErrorToDevice(32793);
                }
                return;
            }
            sendDataToDeviceWithNoCallback(32793, wrapIoTData((IOTDataGetRep) ret.reps, new byte[]{0}));
            if (this.onBleDeviceRequestListener != null) {
                BusinessResult businessResult = new BusinessResult(ret.sn, 6);
                businessResult.setExtra(((IOTDataGetRep) ret.reps).exchange());
                this.onBleDeviceRequestListener.onRequest(businessResult);
            }
        } else if (code == 32794) {
            if (!(ret.reps instanceof SendIOTDataRep)) {
                return;
            }
            int status = ((SendIOTDataRep) ret.reps).status;
            L.d(TAG, "dealWithResponse:FUN_SENDER_IOT_DATA, status = " + status);
            // Status 1 sends the next IoT subpackage, 0 completes, and 2 and 3 fail; other values
            // are ignored.
            if (status == 0) {
                superSendIOTInfoRetSuccess();
            } else if (status == 1) {
                sendIOTDataSubpackage();
            } else if (status == 2) {
                superSendIOTInfoRetError(205110, "CODE_SDK_IOT_CHANNEL_SUBCONTRACT_ERROR");
            } else if (status == 3) {
                superSendIOTInfoRetError(205111, "CODE_SDK_IOT_CHANNEL_SUBCONTRACT_UNKNOWN_ERROR");
            }
        }
    }

    /**
     * Net status ack: byte 0 when the frame parsed and 1 otherwise, echoing the frame's sn under
     * command 30 with key 5.
     */
    private void replyNetStatusAck(int sn, boolean success) {
        byte[] data = {!success ? (byte) 1 : (byte) 0};
        addXRequest(new CommandPacket.Builder().sn(sn).cmd(30).data(data).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
            }
        }).build());
    }

    /**
     * Builds seven clock bytes from Calendar fields: year minus 2000, month made 1-based, day of
     * month, hour of day, minute, second, and day of week shifted so Sunday (1) becomes 0 and
     * Saturday (7) becomes 6. Random bytes from RandomSource are appended, and the result is
     * written to the channel log before it is returned.
     */
    private byte[] packLocalTime() {
        Calendar calendar = Calendar.getInstance();
        byte[] time = {(byte) (calendar.get(1) - 2000), (byte) (calendar.get(2) + 1), (byte) calendar.get(5), (byte) calendar.get(11), (byte) calendar.get(12), (byte) calendar.get(13), (byte) (calendar.get(7) - 1)};
        String randomHex = RandomSource.randomHex();
        byte[] concat = ByteUtils.concat(time, HexUtils.hexToBytes(randomHex));
        saveBatchData("packLocalTime:" + ByteUtils.toHexString(concat));
        return concat;
    }

    /**
     * Step 1 of authentication. With a certificate, the payload is flag 1, then the public key
     * bytes, then the CA signature bytes; without one it is the single byte 0. Message 100 is
     * posted for 10 seconds before sending and removed when the code 21 reply arrives. A send
     * failure ends fetch-device-info with the step 1 device error.
     */
    private void step1SendServerCert(boolean noCert, SecurityServerCert securityServerCert) {
        L.d(TAG, "step1SendServerCert noCert:" + noCert);
        this.mHandler.sendEmptyMessageDelayed(WHAT_DEVICE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
        byte[] data = {0};
        if (!noCert) {
            byte[] stringToBytes = ByteUtils.stringToBytes(securityServerCert.getPublicKey());
            byte[] stringToBytes2 = ByteUtils.stringToBytes(securityServerCert.getCaSignature());
            byte[] flag = {1};
            ArrayList arrayList = new ArrayList(3);
            arrayList.add(flag);
            arrayList.add(stringToBytes);
            arrayList.add(stringToBytes2);
            data = ByteUtils.concatAll(arrayList);
        }
        L.d(TAG, "step1SendServerCert() called with: cert = [" + ByteUtils.toHexString(data) + "]");
        // Reconnect encrypts with key 5 and a first connection with key 2; steps 2 and 3 make the
        // same choice.
        addXRequest(new CommandPacket.Builder().cmd(21).mtu(this.mGattMTU).data(data).dataLen(data.length).key(this.reconnect ? getSecretKey5() : getSecretKey2()).keyType(this.reconnect ? 5 : 2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
            }

            @Override
            public void onError(Exception exc) {
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205207, "AUTH_STEP1_DEVICE_ERROR");
            }
        }).build());
    }

    /**
     * Step 2, cloud half: the device's random goes to the cloud for encryption, and the result is
     * sent back to the device by step2SendServerCertEncryptData. A cloud failure ends the
     * handshake with the step 2 server error.
     */
    private void step2EncryptDataByServerCert(String deviceRandom) {
        L.d(TAG, "step2EncryptDataByServerCert random:" + deviceRandom);
        this.mBusiness.encryptRandom(deviceRandom, new Business.ResultListener<SecurityRandomEncrypt>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, SecurityRandomEncrypt securityRandomEncrypt, String apiName) {
                P4SecurityProtocolDelegate.this.step2SendServerCertEncryptData(securityRandomEncrypt);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, SecurityRandomEncrypt securityRandomEncrypt, String apiName) {
                L.e(P4SecurityProtocolDelegate.TAG, " step2EncryptDataByServerCert onFailure() called with: getErrorCode = [" + businessResponse.getErrorCode() + "], getErrorMsg = [" + businessResponse.getErrorMsg() + "]");
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205208, "AUTH_STEP2_SERVER_ERROR");
            }
        });
    }

    /**
     * Step 2, device half: the payload is 0 followed by the bytes of the encrypted value, and the
     * code 22 reply carries the device certificate.
     */
    private void step2SendServerCertEncryptData(SecurityRandomEncrypt securityRandomEncrypt) {
        this.mHandler.sendEmptyMessageDelayed(WHAT_DEVICE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
        byte[] data = ByteUtils.concat(new byte[]{0}, ByteUtils.stringToBytes(securityRandomEncrypt.getEncryptedVal()));
        L.d(TAG, "step2SendServerCertEncryptData() called with: input = [" + ByteUtils.toHexString(data) + "]");
        addXRequest(new CommandPacket.Builder().cmd(22).mtu(this.mGattMTU).data(data).dataLen(data.length).key(this.reconnect ? getSecretKey5() : getSecretKey2()).keyType(this.reconnect ? 5 : 2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
            }

            @Override
            public void onError(Exception exc) {
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205209, "AUTH_STEP2_DEVICE_ERROR");
            }
        }).build());
    }

    /**
     * Step 3, cloud half: the certificate the device returned is checked together with the stored
     * device key. An empty server random counts as a failure, just like a failed call.
     */
    private void step3AuthDeviceCertByServer(String deviceCert) {
        L.d(TAG, "step3AuthDeviceCertByServer random:" + deviceCert);
        this.mBusiness.validateDeviceCert(deviceCert, this.securityRaw.deviceKey, new Business.ResultListener<String>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, String bizResult, String apiName) {
                L.d(P4SecurityProtocolDelegate.TAG, "validateDeviceCertByServer bizResult:" + bizResult);
                P4SecurityProtocolDelegate.this.serverRandom = bizResult;
                if (TextUtils.isEmpty(bizResult)) {
                    P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205210, "AUTH_STEP3_SERVER_ERROR");
                } else {
                    P4SecurityProtocolDelegate.this.step3SendServerRandom(bizResult);
                }
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, String bizResult, String apiName) {
                L.e(P4SecurityProtocolDelegate.TAG, "validateDeviceCertByServer onFailure() called with: getErrorCode = [" + businessResponse.getErrorCode() + "], getErrorMsg = [" + businessResponse.getErrorMsg() + "]");
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205210, "AUTH_STEP3_SERVER_ERROR");
            }
        });
    }

    /**
     * Step 3, device half: sends 0 followed by the server random, and the code 23 reply carries
     * the device's signature of it.
     */
    private void step3SendServerRandom(String random) {
        this.mHandler.sendEmptyMessageDelayed(WHAT_DEVICE_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
        byte[] data = ByteUtils.concat(new byte[]{0}, ByteUtils.stringToBytes(random));
        L.d(TAG, "step3SendServerRandom() called with: input = [" + ByteUtils.toHexString(data) + "]");
        addXRequest(new CommandPacket.Builder().cmd(23).mtu(this.mGattMTU).data(data).dataLen(data.length).key(this.reconnect ? getSecretKey5() : getSecretKey2()).keyType(this.reconnect ? 5 : 2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
            }

            @Override
            public void onError(Exception exc) {
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205211, "AUTH_STEP3_DEVICE_ERROR");
            }
        }).build());
    }

    /**
     * Step 4: the cloud checks the device's signature against serverRandom. Only a true result
     * completes fetch-device-info with the saved device info, which is then released. A false
     * result or a failed call reports the step 4 error. Message 100 is removed as soon as the
     * cloud answers.
     */
    private void step4AuthServerCertEncryptData(String serverRandomSign) {
        L.d(TAG, "step4AuthServerCertEncryptData serverEncryptRandom:" + serverRandomSign);
        this.mBusiness.verifyServerRandom(this.securityRaw.deviceKey, this.serverRandom, serverRandomSign, new Business.ResultListener<Boolean>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String apiName) {
                L.d(P4SecurityProtocolDelegate.TAG, "onSuccess() called wit, bizResult = [" + bool + "], apiName = [" + apiName + "]");
                P4SecurityProtocolDelegate.this.mHandler.removeMessages(WHAT_DEVICE_INFO_TIMEOUT);
                if (bool.booleanValue()) {
                    P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetSuccess(P4SecurityProtocolDelegate.this.tempDeviceInfoRep);
                    P4SecurityProtocolDelegate.this.tempDeviceInfoRep = null;
                    return;
                }
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205212, "AUTH_STEP4_SERVER_ERROR");
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String apiName) {
                L.e(P4SecurityProtocolDelegate.TAG, "step4AuthServerCertEncryptData onFailure() called with: getErrorCode = [" + businessResponse.getErrorCode() + "], getErrorMsg = [" + businessResponse.getErrorMsg() + "]");
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205212, "AUTH_STEP4_SERVER_ERROR");
            }
        });
        // serverRandom has already been passed to the request as an argument, so clearing the
        // field here does not change what the cloud receives.
        this.serverRandom = null;
    }

    /**
     * Starts first-connection authentication by fetching the server certificate and handing it to
     * step 1; a failure reports the step 1 server error.
     */
    private void authIdentityAfterDeviceInfo() {
        L.d(TAG, "authIdentityAfterDeviceInfo.");
        this.mBusiness.requestServerCert(new Business.ResultListener<SecurityServerCert>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, SecurityServerCert securityServerCert, String apiName) {
                L.d(P4SecurityProtocolDelegate.TAG, "authIdentityAfterDeviceInfo onSuccess: getPublicKey = " + securityServerCert.getPublicKey() + ", getCaSignature = " + securityServerCert.getCaSignature());
                P4SecurityProtocolDelegate.this.step1SendServerCert(false, securityServerCert);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, SecurityServerCert securityServerCert, String apiName) {
                L.e(P4SecurityProtocolDelegate.TAG, " authIdentityAfterDeviceInfo onFailure() called with: getErrorCode = [" + businessResponse.getErrorCode() + "], getErrorMsg = [" + businessResponse.getErrorMsg());
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205206, "AUTH_STEP1_SERVER_ERROR");
            }
        });
    }

    /**
     * Device-initiated start. If the cache has no MAC, it is filled from the provider. If no
     * channel is running, the flag is claimed, the big-data summary is requested with command 7,
     * and the 10-second message 103 is armed. While a channel is running, the request is only
     * logged.
     */
    private void startDataChannelByDevice(int type) {
        L.i("device-upload-big-data", "device try to start data channel");
        if (TextUtils.isEmpty(this.mDataCache.getMac())) {
            if (this.delegateCallCotroller != null) {
                this.mDataCache.setMac(this.delegateCallCotroller.getDeviceId());
            }
        }
        if (!this.mIsDataChannelRunning.get()) {
            L.i("device-upload-big-data", "start data channel success by device");
            this.mIsDataChannelRunning.set(true);
            sendEmptyParamToDevice(type, 7);
            this.mHandler.sendEmptyMessageDelayed(WHAT_DATA_CHANNEL_V4_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
            return;
        }
        L.i("device-upload-big-data", "the data channel is using");
    }

    /**
     * Two-byte payload: 0, then the type truncated to one byte, sent as the given command with key
     * 5. The summary request (7) and the clear request (10) share it.
     */
    private void sendEmptyParamToDevice(int type, int cmd) {
        byte[] data = {0, (byte) type};
        addXRequest(new CommandPacket.Builder().cmd(cmd).mtu(this.mGattMTU).data(data).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    private void clearBigData(int type) {
        L.i("device-upload-big-data", "clearBigData type is :" + type);
        sendEmptyParamToDevice(type, 10);
    }

    public void setDelegateCallCotroller(DeviceIdProvider deviceIdProvider) {
        this.delegateCallCotroller = deviceIdProvider;
    }

    /**
     * The reassembled data is parsed only if its CRC32 equals the CRC saved from the summary; a
     * mismatch fails the channel. Parsed batch DPs are uploaded. If there is nothing to upload,
     * the device is told to clear and the channel finishes at once.
     */
    private void dealWithBigData(int type) {
        L.d(TAG, "dealWithBigData 1:" + type);
        byte[] loadBulkData = this.mDataCache.loadBulkData();
        L.d(TAG, "dealWithBigData 2:" + type);
        if (ByteUtils.crc32(loadBulkData) != this.mDataCache.getBigDataCrc32()) {
            onDataChannelError(205109, "CRC_CHECK_ERROR");
            return;
        }
        L.d(TAG, "dealWithBigData 3:" + type);
        DataParseBean parse = DataParser.parse(this.mDataCache.getMac(), this.mDataCache.getDevId(), loadBulkData);
        L.d(TAG, "dealWithBigData 4:" + type);
        if (parse != null && parse.batchDps != null && parse.batchDps.size() > 0) {
            L.d(TAG, "dealWithBigData 5:" + type);
            uploadBigDataToServer(type, this.mDataCache.getMac(), parse.batchDps);
            return;
        }
        clearBigData(type);
        onDataChannelSuccess();
    }

    /**
     * Requests one bulk's summary: 0, the type byte, then the bulk index as bytes from
     * ByteUtils.intToBytes. Progress is reported before each request.
     */
    private void getBulkSummary(int type, int bulkIndex) {
        onDataChannelProgress(this.mDataCache.getProgress());
        byte[] typeBytes = {0, (byte) type};
        byte[] intToBytes = ByteUtils.intToBytes(bulkIndex);
        byte[] concat = ByteUtils.concat(typeBytes, intToBytes);
        addXRequest(new CommandPacket.Builder().cmd(8).mtu(this.mGattMTU).data(concat).dataLen(concat.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Uploads in batches. pollBatch draws the next batch from the list, and each successful upload
     * restarts the idle timer and recurses with the same list. An empty batch ends the loop: the
     * package is marked received under its CRC, which lets a later resume go straight to clearing,
     * and the device is told to clear. Any upload failure fails the channel with the cloud's code
     * and message.
     */
    private void uploadBigDataToServer(final int type, final String deviceId, final List<DataParseBean.BatchDps> list) {
        L.d(TAG, "uploadBigDataToServer() called with: deviceId = [" + deviceId + "], dpsList = [" + list.size() + "]");
        final List<DataParseBean.BatchDps> pollBatch = this.mDataCache.pollBatch(list);
        if (pollBatch.size() == 0) {
            onDataChannelSuccess();
            if (this.mDataCache.getBigDataSummary() == null) {
                onDataChannelError(205104, "BIG_DATA_SUMMARY_IS_NULL");
            } else {
                this.mDataCache.setPackageReceived(this.mDataCache.getBigDataSummary().totalPkgCRC32, true);
            }
            clearBigData(type);
            L.d(TAG, "[upload] data upload over");
            return;
        }
        L.d(TAG, "[upload] uploadToServer size = " + pollBatch.size() + ", data = " + JSON.toJSONString(pollBatch));
        this.mBusiness.uploadBigData(deviceId, deviceId, JSON.toJSONString(pollBatch), new Business.ResultListener<Boolean>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String apiName) {
                P4SecurityProtocolDelegate.this.notifyTimeOutMill();
                P4SecurityProtocolDelegate.this.uploadBigDataToServer(type, deviceId, list);
                L.d(P4SecurityProtocolDelegate.TAG, "[upload][SUCCESS] upload size = " + pollBatch.size() + "： upload result " + bool);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String apiName) {
                L.d(P4SecurityProtocolDelegate.TAG, "uploadBigDataToServer:[upload][ERROR] size = " + pollBatch.size() + ",  msg = " + businessResponse.getErrorCode() + "  " + businessResponse.getErrorMsg());
                P4SecurityProtocolDelegate.this.onDataChannelError(263, businessResponse.getErrorCode() + "  " + businessResponse.getErrorMsg());
            }
        });
    }

    /**
     * DP report ack, sent with the report's own command code and frame sn. The payload is the
     * version byte, the report sn from ByteArrayUtils.toBytes, b_type, flag, and a status byte: 0
     * for a parsed report, 1 for a failed one.
     */
    private void replyDpsReportAck(int cmd, int sn, int version, int reportSn, int bType, int flag, boolean success) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new byte[]{(byte) version});
        arrayList.add(ByteArrayUtils.toBytes(reportSn));
        arrayList.add(new byte[]{(byte) bType, (byte) flag, !success ? (byte) 1 : (byte) 0});
        byte[] concatAll = ByteUtils.concatAll(arrayList);
        addXRequest(new CommandPacket.Builder().sn(sn).cmd(cmd).data(concatAll).mtu(this.mGattMTU).dataLen(concatAll.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Restarts the idle timer. Removing message 103 first keeps a single pending copy, so the
     * channel times out 10 seconds after the last frame or upload.
     */
    public void notifyTimeOutMill() {
        this.mHandler.removeMessages(WHAT_DATA_CHANNEL_V4_TIMEOUT);
        this.mHandler.sendEmptyMessageDelayed(WHAT_DATA_CHANNEL_V4_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
    }

    /**
     * Starts the connection handshake with command 0, carrying the MTU as encoded by
     * ByteUtils.encodeInt. A first connection encrypts with key 1 plus its random; a reconnect
     * uses key 4 and no random. reconnect is set here, before the reply arrives, because
     * dealWithResponse and the auth steps read it.
     */
    @Override
    public void fetchDeviceInfoRet(DeviceInfoParam deviceInfoParam, ActionResponse<DeviceInfo> actionResponse) {
        byte[] secret1Random;
        byte[] secret;
        int keyType;
        super.fetchDeviceInfoRet(deviceInfoParam, actionResponse);
        this.reconnect = deviceInfoParam.reconnect;
        if (this.reconnect) {
            secret = getSecretKey4();
            keyType = 4;
            secret1Random = null;
        } else {
            byte[] secretKey1 = getSecretKey1();
            secret1Random = getSecretKey1Random();
            secret = secretKey1;
            keyType = 1;
        }
        byte[] intToBytes = ByteUtils.encodeInt(this.mGattMTU);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(0).data(intToBytes).dataLen(intToBytes.length).key(secret).random(secret1Random).mtu(this.mGattMTU).keyType(keyType).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                P4SecurityProtocolDelegate.this.superFetchDeviceInfoRetError(205204, "FETCH_DEVICE_INFO_ERROR");
            }
        }).build());
    }

    /**
     * Asks for WiFi device info with an empty command 26 under key 2; the answer is handled by the
     * code 26 branch.
     */
    @Override
    public void fetchWifiDevInfoRet(ActionResponse<WiFiDevInfo> actionResponse) {
        super.fetchWifiDevInfoRet(actionResponse);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(26).data(new byte[0]).dataLen(0).key(getSecretKey(2)).keyType(2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superFetchWifiDeviceInfoRetError(205221, "BLE_SEND_ERROR");
            }
        }).build());
    }

    /**
     * Pair payload: device certificate, session key, pair key zero-padded to 22 bytes, a beacon
     * flag byte (16 when enabled, else 0) and, only when a beacon key is given, that key padded to
     * 16 bytes. With useEmptyKeys, the two keys are 6 and 22 zero bytes. A pair key longer than 22
     * bytes makes the padding size negative and throws.
     */
    @Override
    public void pairDevice(PairParam pairParam, ActionResponse<com.tuya.sdk.bluetooth.PairRep> actionResponse) {
        XRequest request;
        super.pairDevice(pairParam, actionResponse);
        byte[] hexToBytes = HexUtils.toByteArray(this.securityRaw.deviceKey);
        byte[] hexToBytes2;
        byte[] hexToBytes3;
        if (pairParam.useEmptyKeys) {
            hexToBytes2 = new byte[6];
            hexToBytes3 = new byte[22];
            Arrays.fill(hexToBytes2, (byte) 0);
            Arrays.fill(hexToBytes3, (byte) 0);
        } else {
            hexToBytes2 = HexUtils.toByteArray(this.securityRaw.sessionKey);
            hexToBytes3 = HexUtils.toByteArray(this.securityRaw.pairToken);
        }
        // For example, a 16-byte pair key gets 6 zero bytes, keeping this field 22 bytes wide.
        byte[] pairKeyPadding = new byte[22 - hexToBytes3.length];
        byte[] beaconFlag = pairParam.beaconEnabled ? new byte[]{16} : new byte[]{0};
        byte[] hexToBytes4 = StringUtils.isNotBlank(pairParam.beaconKey) ? HexUtils.hexToBytes(pairParam.beaconKey) : null;
        Arrays.fill(pairKeyPadding, (byte) 0);
        ArrayList arrayList = new ArrayList();
        arrayList.add(hexToBytes);
        arrayList.add(hexToBytes2);
        arrayList.add(hexToBytes3);
        arrayList.add(pairKeyPadding);
        arrayList.add(beaconFlag);
        if (pairParam.beaconEnabled && hexToBytes4 != null) {
            arrayList.add(hexToBytes4);
            // Beacon keys shorter than 16 bytes are zero-padded; longer ones are sent whole.
            if (16 > hexToBytes4.length) {
                byte[] beaconKeyPadding = new byte[16 - hexToBytes4.length];
                Arrays.fill(beaconKeyPadding, (byte) 0);
                arrayList.add(beaconKeyPadding);
            }
        }
        byte[] concatAll2 = ByteUtils.concatAll(arrayList);
        // Cloud mode encrypts with key 5, otherwise key 2; the device's answer arrives as code 1.
        if (!pairParam.cloudMode) {
            request = new CommandPacket.Builder().sn(0).cmd(1).data(concatAll2).mtu(this.mGattMTU).dataLen(concatAll2.length).key(getSecretKey2()).keyType(2).callback(new RequestTag(TAG)).build();
        } else {
            request = new CommandPacket.Builder().sn(0).cmd(1).data(concatAll2).mtu(this.mGattMTU).dataLen(concatAll2.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build();
        }
        addXRequest(request);
    }

    /**
     * The callback reports the outcome of the command request itself; the device's own unbind
     * status arrives later as code 5 and is only logged.
     */
    @Override
    public void unbindDevice(ActionResponse<Boolean> actionResponse) {
        addXRequest(new CommandPacket.Builder().sn(0).cmd(5).data(new byte[0]).dataLen(0).mtu(this.mGattMTU).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * As with unbind, the callback follows the command request, and the device's code 6 status is
     * only logged.
     */
    @Override
    public void resetDevice(ActionResponse<Boolean> actionResponse) {
        addXRequest(new CommandPacket.Builder().sn(0).cmd(6).data(new byte[0]).dataLen(0).mtu(this.mGattMTU).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Each DP id becomes one byte: null becomes 0, and ids above 255 keep only their low byte, so
     * 257 is sent as 1. A null id list is replaced in the query object by an empty one, which
     * gives an empty payload, the same command 3 that syncDeviceAllDps sends.
     */
    @Override
    public void queryDps(DpPublishRequest.DpQuery dpQuery, ActionResponse<Boolean> actionResponse) {
        if (dpQuery.dpIds == null) {
            dpQuery.dpIds = new ArrayList();
        }
        List<Integer> list = dpQuery.dpIds;
        byte[] data = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data[i] = (byte) (list.get(i) == null ? 0 : list.get(i).intValue());
        }
        addXRequest(new CommandPacket.Builder().sn(0).cmd(3).data(data).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception exc) {
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Command 3 with no ids; on success the callback receives an empty string.
     */
    @Override
    public void syncDeviceAllDps(ActionResponse<String> actionResponse) {
        addXRequest(new CommandPacket.Builder().sn(0).cmd(3).data(new byte[0]).dataLen(0).mtu(this.mGattMTU).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess("");
                }
            }

            @Override
            public void onError(Exception exc) {
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Rejects a null or empty id list and null values or types. Otherwise dpsSn is incremented,
     * and the payload built by CryptoUtils.buildDpsPayload is sent under command 39 with key 5.
     */
    @Override
    public void publishDps(DpPublishRequest.DpList dpList, ActionResponse<Boolean> actionResponse) {
        L.d(TAG, "publishDps: ");
        List<Integer> list = dpList.dpIds;
        if (list == null || dpList.values == null || dpList.types == null || list.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            if (actionResponse != null) {
                actionResponse.onFail(205203, "DPS_IS_INVALID");
                return;
            }
            return;
        }
        this.dpsSn++;
        byte[] buildDpsPayload = CryptoUtils.buildDpsPayload(true, this.dpsSn, dpList.dpIds, dpList.values, dpList.types);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(39).data(buildDpsPayload).mtu(this.mGattMTU).dataLen(buildDpsPayload.length).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Activation info is the map as JSON followed by one zero byte, sent under command 33 with key
     * 2. Success is reported when the code 33 reply arrives, while a send failure reports an error
     * at once.
     */
    @Override
    public void sendActivateInfo(Map<String, String> map, ActionResponse<Boolean> actionResponse) {
        super.sendActivateInfo(map, actionResponse);
        byte[] concat = ByteUtils.concat(ByteArrayUtils.toBytes(JSON.toJSONString(map)), new byte[1]);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(33).data(concat).dataLen(concat.length).key(getSecretKey(2)).keyType(2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superSendActivateInfoError(205200, "SEND_COMMAND_ERROR");
            }
        }).build());
    }

    /**
     * Creates a subpackage helper limited to the given packet size and sends its first packet;
     * later packets follow code 27 replies with status 1.
     */
    @Override
    public void sendActivatedInfo(Map<String, Object> map, int maxSize, ActionResponse<Boolean> actionResponse) {
        super.sendActivatedInfo(map, maxSize, actionResponse);
        this.sendDataToDeviceHelper = new SubpackageHelper.Builder().maxSize(maxSize).params(map).build();
        sendActivatedInfoSubpackage();
    }

    /**
     * Re-arms message 107 for 10 seconds before each packet, then sends the next packet under
     * command 27 with key 2; when the helper has no packet left, nothing is sent.
     * sendActivatedInfo must have run first, because the helper is created there.
     */
    public void sendActivatedInfoSubpackage() {
        this.mHandler.removeMessages(WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT);
        this.mHandler.sendEmptyMessageDelayed(WHAT_SEND_DEVICE_ACTIVATED_INFO_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
        byte[] nextPacket = this.sendDataToDeviceHelper.nextPacket();
        if (nextPacket == null) {
            return;
        }
        addXRequest(new CommandPacket.Builder().sn(0).cmd(27).data(nextPacket).dataLen(nextPacket.length).key(getSecretKey(2)).keyType(2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superSendDeviceActivatedInfoRetError(205221, "BLE_SEND_ERROR");
            }
        }).build());
    }

    /**
     * Same JSON plus zero-byte framing as sendActivateInfo, but under command 28 with key 5. The
     * callback answers directly from the send result, and the code 28 reply is only logged.
     */
    @Override
    public void sendWifiInfo(Map<String, String> map, ActionResponse<Boolean> actionResponse) {
        super.sendWifiInfo(map, actionResponse);
        byte[] concat = ByteUtils.concat(ByteArrayUtils.toBytes(JSON.toJSONString(map)), new byte[1]);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(28).data(concat).dataLen(concat.length).key(getSecretKey(5)).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "sendWifiInfo onCommandSuccess() called");
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onSuccess(true);
                }
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "sendWifiInfo onError: " + exc.getMessage());
                ActionResponse actionResponse2 = actionResponse;
                if (actionResponse2 != null) {
                    actionResponse2.onFail(205200, "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Command 64 with key 2; the outcome comes from the code 64 reply, and only a send failure is
     * reported here.
     */
    @Override
    public void sendZigBeeActivateInfo(Map<String, Object> map, ActionResponse<Boolean> actionResponse) {
        super.sendZigBeeActivateInfo(map, actionResponse);
        byte[] concat = ByteUtils.concat(ByteArrayUtils.toBytes(JSON.toJSONString(map)), new byte[1]);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(64).data(concat).dataLen(concat.length).key(getSecretKey(2)).keyType(2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superSendZigBeeActivateInfoError(205200, "SEND_COMMAND_ERROR");
            }
        }).build());
    }

    /**
     * Command 65 with a single zero byte and key 2; the outcome comes from the code 65 reply.
     */
    @Override
    public void sendZigBeeOldActivate(ActionResponse<Boolean> actionResponse) {
        super.sendZigBeeOldActivate(actionResponse);
        byte[] data = {0};
        addXRequest(new CommandPacket.Builder().sn(0).cmd(65).data(data).dataLen(data.length).key(getSecretKey(2)).keyType(2).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superSendZigBeeOldActivateError(205200, "SEND_COMMAND_ERROR");
            }
        }).build());
    }

    /**
     * IoT counterpart of sendActivatedInfoSubpackage, using message 110, command 32794 and key 5;
     * startIotDataTransfer must create the helper first.
     */
    public void sendIOTDataSubpackage() {
        this.mHandler.removeMessages(WHAT_SEND_IOT_DATA_TIMEOUT);
        this.mHandler.sendEmptyMessageDelayed(WHAT_SEND_IOT_DATA_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
        byte[] nextPacket = this.mSendIOTDataToDeviceHelper.nextPacket();
        if (nextPacket == null) {
            return;
        }
        addXRequest(new CommandPacket.Builder().sn(0).cmd(32794).data(nextPacket).dataLen(nextPacket.length).key(getSecretKey(5)).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                P4SecurityProtocolDelegate.this.superSendIOTInfoRetError(205113, "CODE_SDK_IOT_CHANNEL_SEND_ERROR_MSG");
            }
        }).build());
    }

    /**
     * Frames an answer to an IoT data request: sub command bytes, the type byte, payload length
     * bytes, then the payload. Returns null when the request or the payload is null.
     */
    private byte[] wrapIoTData(IOTDataGetRep iOTDataGetRep, byte[] data) {
        if (iOTDataGetRep == null || data == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(IntBytesUtils.toBytes(iOTDataGetRep.sub_cmd));
        arrayList.add(new byte[]{(byte) iOTDataGetRep.type});
        arrayList.add(IntBytesUtils.toBytes(data.length));
        arrayList.add(data);
        return ByteUtils.concatAll(arrayList);
    }

    /**
     * Stores the given string as the data cache's MAC, which is the id used when parsing and
     * uploading big data.
     */
    public void setDevId(String devId) {
        if (this.mDataCache != null) {
            this.mDataCache.setMac(devId);
        }
    }

    /**
     * Clears the running flag after base handling so a new channel can start; onDataChannelError
     * below does the same.
     */
    @Override
    public void onDataChannelSuccess() {
        super.onDataChannelSuccess();
        this.mIsDataChannelRunning.set(false);
    }

    @Override
    public void onDataChannelError(int code, String msg) {
        super.onDataChannelError(code, msg);
        this.mIsDataChannelRunning.set(false);
    }

    @Override
    public void stopDataChannel() {
        this.mIsDataChannelRunning.set(false);
    }

    /**
     * App-initiated start. If the channel is free, it binds the listener and MAC, requests the
     * summary and arms message 103. If it is busy, the new listener replaces the old one when the
     * running type matches the request or is 0; otherwise the caller is told the channel is in
     * use.
     */
    @Override
    public void startDataChannel(String mac, int type, DataChannelListener dataChannelListener) {
        L.i("device-upload-big-data", "app try to start data channel");
        if (!this.mIsDataChannelRunning.get()) {
            L.i("device-upload-big-data", "start data channel success by app");
            this.mIsDataChannelRunning.set(true);
            setDataChannelListener(dataChannelListener);
            this.mDataCache.setMac(mac);
            sendEmptyParamToDevice(type, 7);
            this.mHandler.sendEmptyMessageDelayed(WHAT_DATA_CHANNEL_V4_TIMEOUT, TIME_DEFAULT_CALLBACK_TIMEOUT);
            return;
        }
        L.i("device-upload-big-data", "the data channel is using");
        V4ChannelDataCache v4ChannelDataCache = this.mDataCache;
        if (v4ChannelDataCache != null && v4ChannelDataCache.getBigDataSummary() != null && (this.mDataCache.getBigDataSummary().type == type || this.mDataCache.getBigDataSummary().type == 0)) {
            L.i("device-upload-big-data", "update data channel listener, the data channel type is :" + this.mDataCache.getBigDataSummary().type + ", the request type is :" + type);
            setDataChannelListener(dataChannelListener);
        } else if (dataChannelListener != null) {
            // the summary may not have arrived yet while the channel is already running
            String channelType = this.mDataCache != null && this.mDataCache.getBigDataSummary() != null ? String.valueOf(this.mDataCache.getBigDataSummary().type) : "null";
            L.i("device-upload-big-data", "return channel_code_on_using to app, the data channel type is :" + channelType + ", the request type is :" + type);
            dataChannelListener.onFail(205108, "CHANNEL_ON_USING");
        }
    }

    /**
     * Rejects null or empty data with a parameter error; otherwise sends the bytes unchanged under
     * command 35 with key 5. Transfer data from the device comes back through code 35.
     */
    @Override
    public void publishTransferData(byte[] data, IResultCallback iResultCallback) {
        if (data == null || data.length == 0) {
            if (iResultCallback != null) {
                iResultCallback.onError(String.valueOf(205202), "PARAM_ERROR");
                return;
            }
            return;
        }
        addXRequest(new CommandPacket.Builder().sn(0).cmd(35).mtu(this.mGattMTU).data(data).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                IResultCallback iResultCallback2 = iResultCallback;
                if (iResultCallback2 != null) {
                    iResultCallback2.onSuccess();
                }
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
                IResultCallback iResultCallback2 = iResultCallback;
                if (iResultCallback2 != null) {
                    iResultCallback2.onError(String.valueOf(205200), "SEND_COMMAND_ERROR");
                }
            }
        }).build());
    }

    /**
     * Creates the OTA model from the base class's OTA type and the caller's MAC and data, then
     * asks the device to start with command 12.
     */
    @Override
    public void otaDevice(OtaParam otaParam, OtaActionResponse otaActionResponse) {
        super.otaDevice(otaParam, otaActionResponse);
        this.otaV2DataModel = new OtaV2DataModel(this.mBleOtaParam.type, otaParam.mac, otaParam.data);
        requestOTA();
    }

    private void requestOTA() {
        byte[] data = {(byte) this.otaV2DataModel.getType()};
        addXRequest(new CommandPacket.Builder().sn(0).cmd(12).data(data).mtu(this.mGattMTU).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * File info built by the model from the OTA uuid, sent as command 13.
     */
    private void sendOTAInfo() {
        byte[] buildFileInfo = this.otaV2DataModel.buildFileInfo(this.mBleOtaParam.id);
        addXRequest(new CommandPacket.Builder().sn(0).cmd(13).data(buildFileInfo).mtu(this.mGattMTU).dataLen(buildFileInfo.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    private void sendOTAOffset(int offset) {
        // The type byte followed by the offset from HexUtils.intToBytes.
        byte[] concat = ByteUtils.concat(new byte[]{(byte) this.otaV2DataModel.getType()}, HexUtils.intToBytes(offset));
        addXRequest(new CommandPacket.Builder().sn(0).cmd(14).data(concat).mtu(this.mGattMTU).dataLen(concat.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Reports the percent before each step. Chunks are written without a write response, and the
     * next chunk waits for the device's code 15 reply. Once the model runs out of data, command 16
     * with the type byte asks for the result.
     */
    private void sendOTAData() {
        onOtaPercentUpdate(this.otaV2DataModel.getPercent());
        L.d(TAG, "[send] sendOTAData3 percent = " + this.otaV2DataModel.getPercent() + "%, index = " + this.otaV2DataModel.getIndex());
        byte[] nextData = this.otaV2DataModel.getNextData();
        if (nextData != null) {
            XRequest build = new CommandPacket.Builder().sn(0).cmd(15).data(nextData).mtu(this.mGattMTU).dataLen(nextData.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build();
            build.setWriteNoRsp(true);
            addXRequest(build);
        } else {
            byte[] data = {(byte) this.otaV2DataModel.getType()};
            addXRequest(new CommandPacket.Builder().sn(0).cmd(16).data(data).mtu(this.mGattMTU).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
        }
    }

    private void sendErrorToDevice(int cmd) {
        sendDataToDeviceWithNoCallback(cmd, new byte[]{1});
    }

    /**
     * Answers to device requests use key 5, and no sn is set here.
     */
    private void sendDataToDeviceWithNoCallback(int cmd, byte[] data) {
        addXRequest(new CommandPacket.Builder().cmd(cmd).mtu(this.mGattMTU).data(data).dataLen(data.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Frames the IoT data as sub command, type byte, data length and data, splits it by the bean's
     * maximum packet size, and sends the first packet.
     */
    @Override
    public void startIotDataTransfer(DevIotDataBean devIotDataBean, ActionResponse<Boolean> actionResponse) {
        super.startIotDataTransfer(devIotDataBean, actionResponse);
        ArrayList arrayList = new ArrayList();
        arrayList.add(IntBytesUtils.toBytes(devIotDataBean.getSubCmd()));
        arrayList.add(new byte[]{(byte) devIotDataBean.getType()});
        arrayList.add(IntBytesUtils.toBytes(devIotDataBean.getData().length));
        arrayList.add(devIotDataBean.getData());
        byte[] concatAll = ByteUtils.concatAll(arrayList);
        this.mSendIOTDataToDeviceHelper = new SubpackageHelper.Builder().maxSize(devIotDataBean.getPacketMaxSize()).data(concatAll).build();
        sendIOTDataSubpackage();
    }

    /**
     * Answers device requests that were earlier passed to the listener. Index 0 sends a
     * millisecond timestamp and index 1 a calendar time, both using the step type as sn. For the
     * weather indices, a Byte result is a status sent on the request's own command, while a byte
     * array is data sent on the next command up (32790 or 32792). Other indices and result types
     * are ignored.
     */
    @Override
    public void onBusinessResult(BusinessResult businessResult, ActionResponse<Boolean> actionResponse) {
        if (businessResult.getIndex() == 0) {
            if (businessResult.getResult() instanceof Long) {
                sendTimestampToDevice(((Long) businessResult.getResult()).longValue(), businessResult.getStepType());
            }
        } else if (businessResult.getIndex() == 1) {
            if (businessResult.getResult() instanceof Long) {
                sendTimeToDevice(((Long) businessResult.getResult()).longValue(), businessResult.getStepType());
            }
        } else if (businessResult.getIndex() == 5) {
            if (businessResult.getResult() instanceof Byte) {
                sendDataToDeviceWithNoCallback(32789, new byte[]{((Byte) businessResult.getResult()).byteValue()});
            } else if (businessResult.getResult() instanceof byte[]) {
                sendDataToDeviceWithNoCallback(32790, (byte[]) businessResult.getResult());
            }
        } else if (businessResult.getIndex() == 3 || businessResult.getIndex() == 4) {
            if (businessResult.getResult() instanceof Byte) {
                sendDataToDeviceWithNoCallback(32791, new byte[]{((Byte) businessResult.getResult()).byteValue()});
            } else if (businessResult.getResult() instanceof byte[]) {
                sendDataToDeviceWithNoCallback(32792, (byte[]) businessResult.getResult());
            }
        }
    }

    /**
     * Payload is the 13-digit timestamp as string bytes followed by random bytes from
     * RandomSource; for example, 1234 becomes 0000000001234.
     */
    private void sendTimestampToDevice(long timestampMillis, int sn) {
        StringBuilder sb = new StringBuilder(String.valueOf(timestampMillis));
        int length = sb.length();
        // left-pad the millisecond timestamp to 13 digits
        for (int i = length; i < 13; i++) {
            sb.insert(0, "0");
        }
        byte[] bytes = StringBytes.toBytes(sb.toString());
        byte[] hexToBytes = HexUtils.hexToBytes(RandomSource.randomHex());
        byte[] concat = ByteUtils.concat(bytes, hexToBytes);
        addXRequest(new CommandPacket.Builder().sn(sn).cmd(32785).mtu(this.mGattMTU).data(concat).dataLen(concat.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Same seven-byte layout as packLocalTime, with random bytes appended, but built from the
     * given instant.
     */
    private void sendTimeToDevice(long timestampMillis, int sn) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMillis);
        // Subtracting the default zone's offset makes the local-zone fields read as UTC; with an
        // offset of +2 hours, a local 14:00 is sent as hour 12.
        calendar.add(14, -TimeZone.getDefault().getOffset(timestampMillis));
        byte[] time = {(byte) (calendar.get(1) - 2000), (byte) (calendar.get(2) + 1), (byte) calendar.get(5), (byte) calendar.get(11), (byte) calendar.get(12), (byte) calendar.get(13), (byte) (calendar.get(7) - 1)};
        String randomHex = RandomSource.randomHex();
        byte[] concat = ByteUtils.concat(time, HexUtils.hexToBytes(randomHex));
        addXRequest(new CommandPacket.Builder().sn(sn).cmd(32786).mtu(this.mGattMTU).data(concat).dataLen(concat.length).key(getSecretKey5()).keyType(5).callback(new RequestTag(TAG)).build());
    }

    /**
     * Acks a WiFi config result with byte 0 under command 34; true selects key 5, false key 2.
     */
    @Override
    public void sendReceiveAck(boolean receiveSuc) {
        byte[] data = {0};
        addXRequest(new CommandPacket.Builder().sn(0).cmd(34).data(data).dataLen(data.length).key(getSecretKey(receiveSuc ? 5 : 2)).keyType(!receiveSuc ? 2 : 5).callback(new XResponse() {
            @Override
            public void onCommandSuccess() {
                L.d(P4SecurityProtocolDelegate.TAG, "onCommandSuccess() called");
            }

            @Override
            public void onError(Exception exc) {
                L.e(P4SecurityProtocolDelegate.TAG, "onError: " + exc.getMessage());
            }
        }).build());
    }

    /**
     * Writes to the channel log keyed by the held device info's devId.
     */
    private void saveBatchData(String content) {
        // the device info is released once authentication has completed
        if (this.tempDeviceInfoRep == null) {
            return;
        }
        LogCenter.INSTANCE.writeChannelLog(this.tempDeviceInfoRep.devId, content);
    }

    /**
     * Supplies the id that startDataChannelByDevice stores as the data cache MAC when the device
     * starts the channel.
     */
    public interface DeviceIdProvider {
        String getDeviceId();
    }
}
