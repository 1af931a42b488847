/*
 * Encodes a list of DpCommandBean values into one binary payload for a BaseRequest with code
 * 131072004. Each command becomes dpId, a type byte, an optional length byte and the value bytes,
 * and the records are joined in list order behind a leading 0x01 byte. The two constructors differ
 * only in the code passed as the third super argument. actionCode and defaultActionCode are
 * mutable statics shared by every instance, and getActionCode always returns the static
 * actionCode.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.sdk.sigmesh.bean.DpCommandBean;
import com.tuya.sdk.sigmesh.util.SecureUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DpCommandSetAction extends BaseRequest {
    public static final String TAG = "LightModeSetAction";
    public static int actionCode = 205;
    public static int defaultActionCode = 201;
    public static final int TIMEOUT_MS = 2000;
    public List<DpCommandBean> dpCommands;

    public DpCommandSetAction(List<DpCommandBean> commands) {
        this(commands, defaultActionCode);
    }

    public int getDefaultActionCode() {
        return defaultActionCode;
    }

    @Override
    public int getActionCode() {
        return actionCode;
    }

    public DpCommandSetAction(List<DpCommandBean> commands, int defaultActionCode) {
        super(131072004, TIMEOUT_MS, defaultActionCode, actionCode, null);
        this.dpCommands = commands;
    }

    @Override
    public byte[] buildPayload() {
        // Sets the inherited derivedKey from key before the commands are encoded.
        derivedKey = SecureUtils.deriveKey(key);
        ByteBuffer byteBuffer = ByteBuffer.allocate(0);
        ArrayList<ByteBuffer> byteBuffers = new ArrayList<>();
        for (DpCommandBean command : dpCommands) {
            // dpId must parse as an integer, or Integer.parseInt throws NumberFormatException;
            // only its low 8 bits are kept, so 257 encodes as 1.
            byte dpId = (byte) (Integer.parseInt(command.dpId) & 0xff);
            byte[] dpDataLength = null;
            byte type = 1;
            byte[] dpData = null;
            // Bool and enum carry one value byte and value carries the bytes from
            // IntBytesUtils.intToBytes, none of them with a length byte; string, bitmap and raw
            // records add one. Example: dp 1 bool true gives 01 01 01, and dp 5 string "ab" gives
            // 05 03 02 61 62.
            if (TextUtils.equals(command.getDpType(), "bool")) {
                type = 1;
                dpData = new byte[1];
                dpData[0] = (byte) ((boolean) command.getDpValue() ? 1 : 0);
            } else if (TextUtils.equals(command.getDpType(), "value")) {
                type = 2;
                dpData = IntBytesUtils.intToBytes((int) command.getDpValue());
            } else if (TextUtils.equals(command.getDpType(), "string")) {
                type = 3;
                // Uses the platform default charset; the length byte keeps only the low 8 bits of
                // the byte count.
                dpData = ((String) command.getDpValue()).getBytes();
                dpDataLength = new byte[1];
                dpDataLength[0] = (byte) (dpData.length & 0xff);
            } else if (TextUtils.equals(command.getDpType(), "enum")) {
                type = 4;
                dpData = new byte[1];
                dpData[0] = (byte) ((int) command.getDpValue() & 0xff);
            } else if (TextUtils.equals(command.getDpType(), "bitmap")) {
                type = 5;
                int bitmapValue = (int) command.getDpValue();
                // Bitmap width follows the value: up to 0xff one byte, up to 0xffff two bytes with
                // the high byte first (0x1234 gives length 2, data 12 34), larger values four
                // bytes from intToBytes.
                if (bitmapValue <= 0xff) {
                    //一个字节
                    dpDataLength = new byte[1];
                    dpDataLength[0] = (byte) 1;
                    dpData = new byte[1];
                    dpData[0] = (byte) (bitmapValue & 0xff);
                } else if (bitmapValue <= 0xffff) {
                    //两个字节
                    dpDataLength = new byte[1];
                    dpDataLength[0] = (byte) 2;
                    dpData = new byte[2];
                    dpData[0] = (byte) ((bitmapValue >> 8) & 0xff);
                    dpData[1] = (byte) (bitmapValue & 0xff);
                } else {
                    //4个字节，int类型
                    dpDataLength = new byte[1];
                    dpDataLength[0] = (byte) 4;
                    dpData = IntBytesUtils.intToBytes(bitmapValue);
                }
            } else {
                // Any other dp type is sent as raw type 0 with its string value converted by
                // RawDataConverter; a null result is sent as length 0 with no data.
                type = 0;
                dpData = RawDataConverter.toBytes((String) command.getDpValue());
                if (dpData == null) {
                    dpDataLength = new byte[1];
                    dpDataLength[0] = 0;
                } else {
                    dpDataLength = new byte[1];
                    dpDataLength[0] = (byte) dpData.length;
                }
            }
            ByteBuffer byteBuffer1 = null;
            // Sized exactly: two header bytes, one more when a length byte is present, plus the
            // data.
            int dataLen = dpData == null ? 0 : dpData.length;
            if (dpDataLength != null) {
                byteBuffer1 = ByteBuffer.allocate(3 + dataLen);
            } else {
                byteBuffer1 = ByteBuffer.allocate(2 + dataLen);
            }
            byteBuffer1.put(dpId);
            byteBuffer1.put(type);
            if (dpDataLength != null) {
                byteBuffer1.put(dpDataLength);
            }
            if (dpData != null) {
                byteBuffer1.put(dpData);
            }
            byteBuffers.add(byteBuffer1);
        }
        // Each pass copies the accumulated bytes and then the next record into a new buffer, so
        // records keep the order of dpCommands; an empty command list leaves only the 0x01 prefix.
        for (ByteBuffer temp : byteBuffers) {
            byte[] tempArray = temp.array();
            byte[] byteBufferArray = byteBuffer.array();
            if (byteBufferArray == null || byteBufferArray.length == 0) {
                byteBuffer = ByteBuffer.allocate(tempArray.length);
                byteBuffer.put(tempArray);
            } else {
                ByteBuffer temp2 = ByteBuffer.allocate(tempArray.length + byteBufferArray.length);
                temp2.put(byteBufferArray);
                temp2.put(tempArray);
                byteBuffer = temp2;
            }
        }
        byte[] baseData = byteBuffer.array();
        ByteBuffer byteBuffer1 = ByteBuffer.allocate(baseData.length + 1);
        byteBuffer1.put((byte) 0x01);
        byteBuffer1.put(baseData);
        return byteBuffer1.array();
    }

    public List<DpCommandBean> getDpCommands() {
        return dpCommands;
    }
}
