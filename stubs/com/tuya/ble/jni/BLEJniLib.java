/*
 * Stand-in for the Tuya BLE SDK's native frame codec (libBLEJni, not in the tree): the P1 parts the
 * project calls, in Java. Device frames are read through the session's BleDataReceiver (which
 * decrypts them); the body is sequence (4 bytes), command (2), length (2), data, and becomes a bean
 * by command: 0 device info (JSON), 3/4 data points (JSON), 10 a device request (subtype byte;
 * 0x85 a timed report: time (4 bytes) then dps JSON), 11 an upgrade outcome, 13/14 upgrade steps,
 * 7 data for the app, any other a status byte.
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
import com.tuya.sdk.bluetooth.BleDataReceiver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BLEJniLib {
    private static final BLEJniLib INSTANCE = new BLEJniLib();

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
                return new BLEOtaBean(first);
            case 13:
                return new OTA2AccessBean(cmd, first);
            case 14:
                return new OTA2IndexBean(cmd, first);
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
}
