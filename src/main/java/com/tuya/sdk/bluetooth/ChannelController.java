/*
 * Receives a framed data transfer from a Bluetooth LE device through notifications, reassembles
 * and verifies it, parses it into batched data points and uploads them in groups. openDataChannel
 * sends the start command and arms a 20 s overall timeout, and each incoming notification re-arms
 * it. Notifications are routed by their first byte to the status, chunk, package-end, verify and
 * stop handlers. Chunks gather in pendingChunks until a package-end frame checks their index,
 * length and CRC, and then move to receivedChunks. The final verify frame checks the whole joined
 * payload. notifySuccess and notifyFailure clear every main-handler callback and the transferring
 * flag, so the channel can be opened again.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.bean.DataParseBean;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.common.task.TuyaExecutor;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelController {

    public static final String TAG = "tyble_ChannelController";

    /**
     * 传输总超时时间，20s
     */
    public static final long TRANSFER_TIMEOUT_MS = 20 * 1000L;

    /**
     * 单个包超时时间10s
     */
    public static final long PACKAGE_TIMEOUT_MS = 10 * 1000L;

    /**
     * Chunk bodies of the package now being received, without their leading code byte; cleared at
     * each package header and after each acknowledged package.
     */
    public List<byte[]> pendingChunks = new ArrayList<>();

    /**
     * Joined payloads of packages that passed the index, length and CRC checks, in arrival order.
     * When transformStatus is 1, an empty list marks the next package as the header package.
     */
    public List<byte[]> receivedChunks = new ArrayList<>();

    public String deviceId;
    public DataChannelListener listener;

    /**
     * Set by openDataChannel and cleared by notifySuccess or notifyFailure; while it is set, a
     * second open is rejected.
     */
    public AtomicBoolean transferring = new AtomicBoolean(false);

    /**
     * Index from the latest package header, compared with the index carried by the package-end
     * frame.
     */
    public int packageIndex;

    public int transformStatus = 0; // 1: the device sends batched static data

    public DataParseBean parseBean;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fires 20 s after the open or the last notification, and ends the transfer with failure code
     * 265.
     */
    public Runnable transferTimeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyFailure(265, "time out");
        }
    };
    /**
     * In batch mode, fires 10 s after the last acknowledged package and uploads the data points
     * parsed so far, so the transfer can end without a verify frame.
     */
    public Runnable packageTimeoutTask = new Runnable() {
        @Override
        public void run() {
            uploadBatchDps();
        }
    };

    public ConfigTokenService uploader = new ConfigTokenService();

    public DeviceIdStore deviceIdStore = new DeviceIdStore();

    /**
     * Keeps the id for BLE writes and logs, and records it under uuId in deviceIdStore, which the
     * upload paths read back later.
     */
    public void bindDevice(String deviceId, String uuId) {
        this.deviceId = deviceId;

        deviceIdStore.storeDeviceId(uuId, deviceId);
    }

    public void onNotificationReceived(byte[] value) {
        L.d(TAG, "onNotificationReceived() value = [" + HexUtil.bytesToHex(value) + "]");
        if (value == null || value.length == 0) {
            return;
        }
        // Example: a notification starting with 0x05 is dispatched to handleDataPackage.
        int code = value[0] & 0xff;

        // The timeout is re-armed before dispatch so that any frame extends the transfer window;
        // handlers that end the transfer remove it again.
        mainHandler.removeCallbacks(transferTimeoutTask);
        mainHandler.postDelayed(transferTimeoutTask, TRANSFER_TIMEOUT_MS);
        if (code == 1) {
            handleStatus(value);
        } else if (code == 4) {
            handleDataChunk(value);
        } else if (code == 5) {
            handleDataPackage(value);
        } else if (code == 7) {
            // Clears both timers before the final check, so neither can fire while parsing or
            // uploading.
            mainHandler.removeCallbacksAndMessages(null);
            handleVerifyResult(value);
        } else if (code == 10) {
            notifySuccess("stop success");
        }
    }

    /**
     * Only 5-byte frames are read. Byte 1 becomes transformStatus, and byte 2 selects start (0),
     * no more data (1, success) or busy (2, failure 260); other values are ignored.
     */
    private void handleStatus(byte[] value) {
        if (value.length == 5) {
            transformStatus = value[1] & 0xff;
            int err_code = value[2] & 0xff;

            if (err_code == 0) {
                logMessage("[Code01]receive: " + HexUtil.bytesToHex(value) + ", normal start transform data");
            } else if (err_code == 1) {
                logMessage("[Code01]receive: " + HexUtil.bytesToHex(value) + ", WARNING!!! no more data");
                notifySuccess("no more data");
            } else if (err_code == 2) {
                logMessage("[Code01]receive: " + HexUtil.bytesToHex(value) +
                        ", WARNING!!!ERROR_BLE_BUSY");
                notifyFailure(260, "ERROR_BLE_BUSY");
            }
        }
    }

    private void handleDataChunk(byte[] value) {
        // A 20-byte frame with the four marker bytes after the code is a package header, with a
        // big-endian index in bytes 5–6; for example, 0x00 0x03 gives 3. Any other code-4 frame is
        // a body chunk.
        if (value.length == 20
                && toUnsigned(value[1]) == 0x55
                && toUnsigned(value[2]) == 0xAA
                && toUnsigned(value[3]) == 0x5A
                && toUnsigned(value[4]) == 0xA5) {
            packageIndex = toUnsigned(value[5]) << 8
                    | (value[6] & 0xFF);
            L.d(TAG, "parseCode04() called package index = [" + packageIndex + "]");
            logMessage("[Code04] called package index = [" + packageIndex + "]");

            // Starting a new package drops any body chunks left over from an unfinished one.
            pendingChunks.clear();
        } else {
            pendingChunks.add(ByteArrays.subBytes(value, 1));

            L.d(TAG, "parseCode04() index = [" + packageIndex + "]," +
                    "dataList size  = [" + pendingChunks.size() + "]");
        }
    }

    /**
     * A failed check is acknowledged with its code and the package is not kept. When
     * transformStatus is 1, the first kept package is parsed as a header holding the time dp id
     * and dp descriptions, and later packages are parsed as batch data points using that header. A
     * parse failure is acknowledged with 3, but the data is still kept. Each acknowledged package
     * restarts the 10 s package timer.
     */
    private void handleDataPackage(byte[] value) {
        byte[] data = ByteUtils.joinChunks(pendingChunks);
        int check = verifyData(data, value);

        if (check != 0) {
            sendBytes(CommandFactory.dataResultCommand(check));
            return;
        }

        if (transformStatus == 1) {
            if (receivedChunks.size() == 0) {
                DataParseBean parseBean = DataParser.parseHeaderBean(deviceId, data);
                if (parseBean != null) {
                    this.parseBean = parseBean;
                } else {
                    check = 3;
                }
            } else {
                if (this.parseBean != null) {
                    List<DataParseBean.BatchDps> batchDpsList = DataParser.parseBatchDps(deviceId, data, parseBean.timeDpId, parseBean.dpDesList);
                    if (batchDpsList != null) {
                        if (parseBean.batchDps == null) {
                            parseBean.batchDps = new ArrayList<>();
                        }
                        parseBean.batchDps.addAll(batchDpsList);
                    } else {
                        check = 3;
                    }
                } else {
                    check = 3;
                }
            }
        }

        receivedChunks.add(data);

        pendingChunks.clear();

        L.i(TAG, "parseCode05:  check = " + check);
        logMessage("[Code05]" + "  check = " + check + ";(0x00->success；0x01->index error；0x02->length error)");
        sendBytes(CommandFactory.dataResultCommand(check));

        mainHandler.removeCallbacks(packageTimeoutTask);
        mainHandler.postDelayed(packageTimeoutTask, PACKAGE_TIMEOUT_MS);
    }

    /**
     * Compares all kept packages, joined, against the 9-byte verify frame: big-endian length in
     * bytes 1–4 and CRC in bytes 5–8. The check is 1 for a wrong frame size or length, 2 for a CRC
     * mismatch and 0 otherwise. For example, length bytes 00 00 01 2C expect 300 joined bytes.
     */
    private void handleVerifyResult(byte[] response) {
        byte[] data = ByteUtils.joinChunks(receivedChunks);
        int check;
        if (response.length == 9) {
            int length = toUnsigned(response[1]) << 24
                    | toUnsigned(response[2]) << 16
                    | toUnsigned(response[3]) << 8
                    | toUnsigned(response[4]);

            int crc = toUnsigned(response[5]) << 24
                    | toUnsigned(response[6]) << 16
                    | toUnsigned(response[7]) << 8
                    | toUnsigned(response[8]);
            L.i(TAG, "parseCode07:  crc = " + crc + "，calc crc = " + CrcUtils.calcCrc(data) + "， length= " + length);
            if (data.length != length) {
                check = 1;
            } else {
                check = crc == CrcUtils.calcCrc(data) ? 0x00 : 2;
            }
        } else {
            check = 1;
        }

        L.i(TAG, "parseCode07:  check = " + check);

        logMessage("[Code07] all data" + "  check = " + check + "（0x00->success 0x01->length error 0x02->crc error）");
        sendBytes(CommandFactory.verifyResultCommand(check));

        // In batch mode, this check does not stop the upload; uploadBatchDps decides from the data
        // points already parsed per package. Otherwise, only a passing check leads to full
        // parsing.
        if (transformStatus == 1) {
            //static channel
            uploadBatchDps();
        } else {
            if (check == 0) {
                parseDataAsync(data);
            } else {
                notifyFailure(264, "ERROR_DATA_CHECK");
            }
        }
    }

    /**
     * Parses the whole payload through the executor and posts the result back to the main handler.
     * There the stored device id is read, and the parsed data points are uploaded.
     */
    private int parseDataAsync(final byte[] data) {
        TuyaExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                final DataParseBean parseBean = DataParser.parseBean(deviceId, data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parseBean != null) {
                            String deviceId = deviceIdStore.getDeviceId();
                            if (deviceId == null) {
                                notifyFailure(261, "ERROR_BLE_NO_DEV_ID");
                                return;
                            }
                            logMessage("[parse]" + "[SUCCESS]" + " parseBean.batchDps = " + parseBean.batchDps.size());
                            uploadDpsOf(deviceId, parseBean.batchDps);
                        } else {
                            logMessage("[parse]" + "[ERROR]" + " Observer onError something wrong ");
                            notifyFailure(262, "ERROR_DATA_PARSE");
                        }
                    }
                });
            }
        });

        return 0;
    }

    /**
     * Clears all pending timers first, so the package timer cannot fire again during the upload.
     * Missing or empty data points end the transfer with 264.
     */
    private void uploadBatchDps() {
        mainHandler.removeCallbacksAndMessages(null);
        if (parseBean != null && parseBean.batchDps != null && parseBean.batchDps.size() > 0) {
            String deviceId = deviceIdStore.getDeviceId();
            if (deviceId == null) {
                notifyFailure(261, "ERROR_BLE_NO_DEV_ID");
                return;
            }
            uploadDpsOf(deviceId, parseBean.batchDps);
        } else {
            notifyFailure(264, "ERROR_DATA_CHECK");
        }
    }

    /**
     * Frames that are not 9 bytes pass unchecked with 0. Otherwise, bytes 1–2 hold the package
     * index, bytes 3–4 the length (both big-endian) and bytes 5–8 a CRC of the joined chunks;
     * results are 1 for index, 2 for length and 3 for CRC mismatch. For example, 00 03 00 40
     * expects package 3 with 64 bytes.
     */
    private int verifyData(byte[] data, byte[] value) {//校验方法

        if (value.length == 9) {

            int receivedIndex = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
            int receivedLength = (value[3] & 0xFF) << 8 | (value[4] & 0xFF);

            if (receivedIndex != packageIndex) {
                L.e(TAG, "parseCode05 checkData: index error");
                return 0x01;
            } else if (receivedLength != data.length) {
                L.e(TAG, "parseCode05 checkData: lenght error");
                return 0x02;
            } else {
                int crc = toUnsigned(value[5]) << 24
                        | toUnsigned(value[6]) << 16
                        | toUnsigned(value[7]) << 8
                        | toUnsigned(value[8]);

                L.i(TAG, "parseCode05: crc = " + crc +
                        ",  crc32 = " + CrcUtils.calcCrc(data)
                        + ",length = " + data.length + ", crc32 = " + ByteUtils.crcHex(data));
                if (crc != CrcUtils.calcCrc(data)) {
                    return 0x03;
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Uploads at most 100 data points per request, removing them from dpsList. On success, it
     * calls itself with the shrunken list until takeBatch returns empty, which reports success
     * "true". For example, 250 points go up as 100, 100 and 50. On failure, the batch is passed to
     * restoreBatch and failure 263 ends the transfer.
     */
    private void uploadDpsOf(final String deviceId, final List<DataParseBean.BatchDps> dpsList) {
        L.d(TAG, "uploadToServer() called with: deviceId = [" + deviceId + "], dpsList = [" + dpsList.size() + "]");
        final List<DataParseBean.BatchDps> batch = takeBatch(dpsList);

        if (batch.size() == 0) {
            notifySuccess("true");
            logMessage("[upload]" + " data upload over");
        } else {
            logMessage("[upload]" + " uploadToServer size = " + batch.size() + ", data = " + JSON.toJSONString(batch));
            uploader.uploadDps(deviceId, deviceId, JSON.toJSONString(batch), new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    deviceIdStore.restoreBatch(batch);
                    logMessage("[upload]" + "[ERROR]" + " size = " + batch.size() + ",  msg = " + bizResponse.getErrorCode() + "  " + bizResponse.getErrorMsg());
                    notifyFailure(263, "ERROR_DATA_UPLOAD");
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    L.d(TAG, "upload bleDeviceDpReport  onSuccess " + bizResult);
                    uploadDpsOf(deviceId, dpsList);
                    logMessage("[upload]" + "[SUCCESS]" + " upload size = " + batch.size() + "： upload result " + bizResult);
                }
            });
        }
    }

    /**
     * Removes items from the front of the list, so the caller's list shrinks; for example, a size
     * of 130 gives a batch of 100 and leaves 30.
     */
    private List<DataParseBean.BatchDps> takeBatch(List<DataParseBean.BatchDps> dpsList) {
        if (dpsList == null || dpsList.size() == 0) {
            return new ArrayList<>();
        } else {
            int takeSize = dpsList.size() > 100 ? 100 : dpsList.size();
            List<DataParseBean.BatchDps> batch = new ArrayList<>(takeSize);
            for (int i = 0; i < takeSize; i++) {
                batch.add(dpsList.remove(0));
            }
            return batch;
        }
    }

    private int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Writes to the fixed service characteristic of the bound device; a non-zero write status ends
     * the transfer with 258.
     */
    private void sendBytes(final byte[] data) {
        L.d(TAG, "sendData... " + HexUtil.bytesToHex(data));
        logMessage("sendData: " + HexUtil.bytesToHex(data));
        BleClientManager.getInstance().getBleOperation().write(deviceId, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    notifyFailure(258, "ERROR_BLE_ERROR");
                    logMessage("[ERROR] command send FAIL code =  " + code);
                }
            }
        });
    }

    /**
     * Needs a bound device id and no transfer in progress; both failures report 258. Both chunk
     * lists are cleared before the start command, so data from an earlier transfer is not joined
     * in.
     */
    public void openDataChannel(DataChannelListener listener) {
        logMessage("openDataChannel  =");
        if (TextUtils.isEmpty(deviceId)) {
            if (listener != null) {
                listener.onFail(258, "ERROR_BLE_ERROR");
            }
            logMessage("check uuid error  ERROR_BLE_ERROR");
            return;
        }
        if (transferring.get()) {
            L.d(TAG, "openDataChannel: already in transform data,please wait");
            if (listener != null) {
                listener.onFail(258, "already in transform data,please wait");
            }
        } else {
            transferring.set(true);

            // The overall timeout is armed before the start command is written.
            mainHandler.postDelayed(transferTimeoutTask, TRANSFER_TIMEOUT_MS);

            this.listener = listener;
            receivedChunks.clear();
            pendingChunks.clear();
            sendBytes(CommandFactory.startCommand());
        }
    }

    /**
     * The device confirms with a code-10 notification, which reports "stop success".
     */
    public void sendStopCommand() {
        sendBytes(CommandFactory.stopCommand());
    }

    /**
     * Clears every callback and message on the main handler, including both timers, and frees the
     * channel before telling the listener.
     */
    private void notifySuccess(String data) {
        mainHandler.removeCallbacksAndMessages(null);
        transferring.set(false);
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    /**
     * Same teardown as notifySuccess. Codes used: 258 BLE write or open, 260 busy, 261 missing id,
     * 262 parse, 263 upload, 264 data check, 265 timeout.
     */
    private void notifyFailure(int code, String msg) {
        mainHandler.removeCallbacksAndMessages(null);
        transferring.set(false);
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }

    /**
     * Log lines are keyed by the bound device id.
     */
    private void logMessage(String msg) {
        LogCenter.INSTANCE.writeChannelLog(deviceId, msg);
    }
}
