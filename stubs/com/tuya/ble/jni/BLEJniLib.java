/*
 * Stand-in for the Tuya BLE SDK's native frame codec (libBLEJni, not in the tree): the P1 parts the
 * project calls, in Java. Requests are CommandPacket frames (encrypted with the session key when
 * there is one) cut into 20-byte packages: 0 device info, 1 pair, 2 data points (records), 3 ack,
 * 4 status query, 5 set password, 6 unbind, 10 extended (subtype byte first), 12 upgrade,
 * 13 file info, 14 file offset, 11 file data, 15 file done. Device frames are read through the
 * session's BleDataReceiver (which decrypts them); the body is sequence (4 bytes), command (2),
 * length (2), data, and becomes a bean by command: 0 device info (JSON), 3/4 data points (JSON),
 * 7 data for the app, 10 a device request (subtype byte; 0x85 a timed report: time (4 bytes) then
 * dps JSON), 11 a file-data ack (status, next index), 12 the upgrade answer (status, version,
 * largest piece), 13 the file-info answer (status, offset held), 16 an upgrade outcome, any other a
 * status byte.
 */
package com.tuya.ble.jni;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDevInfoBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEOtaBean;
import com.tuya.sdk.ble.core.bean.ExtTypeResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseSecretBean;
import com.tuya.sdk.ble.core.bean.OTA2AccessBean;
import com.tuya.sdk.ble.core.bean.OTA2IndexBean;
import com.tuya.sdk.ble.core.bean.TimeDpResponseBean;
import com.tuya.sdk.ble.core.bean.RequestPackage;
import com.tuya.sdk.bluetooth.BleDataReceiver;
import com.tuya.sdk.bluetooth.CommandPacket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BLEJniLib {
    private static final BLEJniLib INSTANCE = new BLEJniLib();
    private static final int PIECE = 20;
    private final AtomicInteger sequence = new AtomicInteger();

    public static BLEJniLib getInstance() {
        return INSTANCE;
    }

    public Object parseReceived(byte[] value, BleDataReceiver receiver) {
        byte[] body = receiver.nextBody(value);
        if (body == null || body.length < 8) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(body);
        b.getInt();
        int cmd = b.getShort();
        byte[] data = new byte[Math.min(b.getShort() & 0xffff, b.remaining())];
        b.get(data);
        int first = data.length == 0 ? 0 : data[0] & 0xff;
        switch (cmd) {
            case 0:
                JSONObject j = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
                BLEDevInfoBean info = new BLEDevInfoBean();
                info.deviceVersion = j.getString("dv");
                info.protocolVersion = j.getString("pv");
                info.random = j.getBytes("srand");
                info.authKeyHex = j.getString("authKey");
                return info;
            case 3:
            case 4:
                return dps(cmd, data, 0);
            case 7:
                return new NormalResponseSecretBean(cmd, data);
            case 10:
                if (first == 0x85 && data.length >= 5) {
                    TimeDpResponseBean timed = new TimeDpResponseBean();
                    timed.type = cmd;
                    timed.subType = first;
                    timed.dpTime = ByteBuffer.wrap(data, 1, 4).getInt();
                    timed.dpResponseBean = data.length > 5 ? dps(cmd, data, 5) : null;
                    return timed;
                }
                ExtTypeResponseBean ext = new ExtTypeResponseBean();
                ext.type = cmd;
                ext.subType = first;
                return ext;
            case 11:
                return new OTA2IndexBean(cmd, first, data.length >= 5 ? ByteBuffer.wrap(data, 1, 4).getInt() : 0);
            case 12:
                return new NormalResponseBean(cmd, first, data.length >= 2 ? data[1] : 0,
                        data.length >= 4 ? ByteBuffer.wrap(data, 2, 2).getShort() & 0xffff : 0);
            case 13:
                return new OTA2AccessBean(cmd, first, data.length >= 5 ? ByteBuffer.wrap(data, 1, 4).getInt() : 0);
            case 16:
                return new BLEOtaBean(first);
            default:
                return new NormalResponseBean(cmd, first);
        }
    }

    private static BLEDpResponseBean dps(int cmd, byte[] data, int from) {
        BLEDpResponseBean bean = new BLEDpResponseBean();
        bean.setType(cmd);
        bean.putAll(JSON.parseObject(new String(data, from, data.length - from, StandardCharsets.UTF_8)));
        return bean;
    }

    /** Data points as records: id, type, length (2 bytes), value. */
    public byte[] getCombineDpsNoEncrypt(byte[] ids, byte[] types, int[] lens, byte[][] values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < ids.length; i++) {
            out.write(ids[i]);
            out.write(types[i]);
            out.write(lens[i] >> 8);
            out.write(lens[i]);
            out.write(values[i], 0, lens[i]);
        }
        return out.toByteArray();
    }

    /** The end of a firmware transfer: 0xFF, then the three numbers that close it (4 bytes each). */
    public byte[] getUpgradeSendOverRequest(int a, int b, int c) {
        return ByteBuffer.allocate(13).put((byte) 0xFF).putInt(a).putInt(b).putInt(c).array();
    }

    /** The session key: MD5 of the first length bytes of the key material, into out. */
    public static void madeSessionKey(byte[] material, int length, byte[] out) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(material, 0, Math.min(length, material.length));
            System.arraycopy(md5.digest(), 0, out, 0, Math.min(16, out.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] frame(int cmd, byte[] data, byte[] sessionKey) {
        return new CommandPacket.Builder().setSequence(sequence.incrementAndGet()).setCode(cmd).setData(data)
                .setSecretKey(sessionKey).setKeyType(sessionKey == null ? 0 : 5).build().getData();
    }

    private List<RequestPackage> packages(int cmd, byte[] data, byte[] sessionKey) {
        byte[] f = frame(cmd, data, sessionKey);
        List<RequestPackage> out = new ArrayList<>();
        for (int i = 0; i < f.length; i += PIECE) {
            byte[] p = new byte[Math.min(PIECE, f.length - i)];
            System.arraycopy(f, i, p, 0, p.length);
            out.add(new RequestPackage(p));
        }
        return out;
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getDeviceInfoRequest() {
        return frame(0, new byte[0], null);
    }

    /** Device id and password, each with a length byte. */
    public List<RequestPackage> getPairRequest(String devId, String password, byte[] sessionKey) {
        byte[] id = utf8(devId);
        byte[] pw = utf8(password);
        return packages(1, ByteBuffer.allocate(2 + id.length + pw.length).put((byte) id.length).put(id)
                .put((byte) pw.length).put(pw).array(), sessionKey);
    }

    public List<RequestPackage> getDpsCommandList(int[] ids, int[] types, int[] lens, byte[][] values, byte[] sessionKey) {
        byte[] idBytes = new byte[ids.length];
        byte[] typeBytes = new byte[types.length];
        for (int i = 0; i < ids.length; i++) {
            idBytes[i] = (byte) ids[i];
            typeBytes[i] = (byte) types[i];
        }
        return packages(2, getCombineDpsNoEncrypt(idBytes, typeBytes, lens, values), sessionKey);
    }

    public List<RequestPackage> getReplayAckRequest() {
        return packages(3, new byte[0], null);
    }

    public List<RequestPackage> getDeviceStatusQuery() {
        return packages(4, new byte[0], null);
    }

    public List<RequestPackage> getSetPasswordRequest(String password) {
        return packages(5, utf8(password), null);
    }

    public List<RequestPackage> getUnbindDeviceRequest() {
        return packages(6, new byte[0], null);
    }

    public List<RequestPackage> generateExtRequest(int subType, byte[] data) {
        return packages(10, ByteBuffer.allocate(1 + data.length).put((byte) subType).put(data).array(), null);
    }

    public List<RequestPackage> getUpgradeRequest() {
        return packages(12, new byte[0], null);
    }

    public List<RequestPackage> getOTA2FileInfo(byte[] info, int length) {
        return packages(13, java.util.Arrays.copyOf(info, length), null);
    }

    public List<RequestPackage> getOTA2FileOffset(byte[] offset) {
        return packages(14, offset, null);
    }

    public List<RequestPackage> getOTA2FileData(byte[] data) {
        return packages(11, data, null);
    }

    public List<RequestPackage> getOTA2FileDataSendOver() {
        return packages(15, new byte[0], null);
    }
}
