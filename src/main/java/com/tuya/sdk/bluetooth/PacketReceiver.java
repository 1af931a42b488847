package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.Reps;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth1Rep;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth2Rep;
import com.tuya.sdk.ble.core.packet.bean.SecurityAuth3Rep;
import com.tuya.sdk.ble.core.packet.bean.SendWiFiInfoRep;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the device's {@link CommandPacket}-framed answers from the notified pieces: once a whole
 * frame is in, it is decrypted with the session key of its key type and becomes a {@link Ret}.
 * Code 0 is the device's info (JSON), code 1 its pairing answer (status byte), codes 21 to 23 a v4
 * device's certificate steps, 0x21 whether it took the Wi-Fi settings (status byte), 32774 its
 * data-point report; any other code keeps its status byte and raw data. A frame that does not
 * decrypt or parse is dropped.
 */
public class PacketReceiver {
    private final DeviceDelegate delegate;
    private byte[] buffer = new byte[0];

    public PacketReceiver(DeviceDelegate delegate) {
        this.delegate = delegate;
    }

    /** The frame completed by these bytes, or null (incomplete, or dropped). */
    public Ret parse(byte[] value) {
        byte[] body = nextBody(value);
        try {
            return body == null ? null : read(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The decrypted body of the frame completed by these bytes, or null (incomplete, or not decryptable). */
    public byte[] nextBody(byte[] value) {
        buffer = ByteUtils.concat(buffer, value);
        if (buffer.length < 2) {
            return null;
        }
        int len = ByteBuffer.wrap(buffer, 0, 2).getShort() & 0xffff;
        if (buffer.length < 2 + len) {
            return null;
        }
        byte[] frame = Arrays.copyOfRange(buffer, 2, 2 + len);
        buffer = Arrays.copyOfRange(buffer, 2 + len, buffer.length);
        try {
            return open(frame);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] open(byte[] frame) throws Exception {
        byte[] key = delegate.getSecretKey(frame[0]);
        if (key == null || key.length != 16) {
            return Arrays.copyOfRange(frame, 1, frame.length);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(frame, 1, 16));
        return aes.doFinal(frame, 17, frame.length - 17);
    }

    private static Ret read(byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(body);
        Ret ret = new Ret();
        ret.sn = b.getInt();
        ret.code = b.getShort() & 0xffff;
        byte[] data = new byte[b.getShort() & 0xffff];
        b.get(data);
        if (ret.code == 0) {
            JSONObject j = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
            DeviceInfoRep info = new DeviceInfoRep();
            info.status = j.getIntValue("status");
            info.deviceVersion = j.getString("dv");
            info.protocolVersion = j.getString("pv");
            info.srand = j.getString("srand") == null ? null : HexUtils.hexToBytes(j.getString("srand"));
            info.authKey = j.getString("authKey");
            info.newAuthKey = j.getBooleanValue("newAuthKey");
            info.devId = j.getString("devId");
            info.v4NeedAuth = j.getBooleanValue("v4NeedAuth");
            info.v4NeedServerAuth = j.getBooleanValue("v4NeedServerAuth");
            ret.reps = info;
        } else if (ret.code >= 21 && ret.code <= 23) {
            ret.reps = authStep(ret.code, data[0] & 0xff, new String(data, 1, data.length - 1, StandardCharsets.UTF_8));
        } else if (ret.code == 32774) {
            ret.reps = dpsReport(ByteBuffer.wrap(data));
        } else if (ret.code == 0x21) {
            SendWiFiInfoRep wifi = new SendWiFiInfoRep();
            wifi.status = data.length > 0 && data[0] == 0;
            ret.reps = wifi;
        } else if (ret.code == 1) {
            PairRep pair = new PairRep();
            pair.bindStatus = data.length > 0 && data[0] == 0;
            ret.reps = pair;
        } else {
            Reps reps = new Reps();
            reps.status = data.length == 0 ? 0 : data[0] & 0xff;
            reps.raw = data;
            ret.reps = reps;
        }
        return ret;
    }

    /** A v4 certificate step's answer: its state, then its text (the device's random, certificate or signature). */
    private static Reps authStep(int code, int state, String text) {
        if (code == 21) {
            SecurityAuth1Rep r = new SecurityAuth1Rep();
            r.state = state;
            r.deviceRandom = text;
            return r;
        } else if (code == 22) {
            SecurityAuth2Rep r = new SecurityAuth2Rep();
            r.state = state;
            r.deviceCert = text;
            return r;
        }
        SecurityAuth3Rep r = new SecurityAuth3Rep();
        r.state = state;
        r.serverRandomSign = text;
        return r;
    }

    /**
     * A v4 data-point report: version (1 byte), report sequence (4), b_type (1), flag (1), then per
     * data point its id (1), type (1), length (2) and value, as {@link CryptoUtils#buildDpsPayload}
     * writes them.
     */
    private static DpsReportRep dpsReport(ByteBuffer b) {
        DpsReportRep r = new DpsReportRep();
        r.version = b.get() & 0xff;
        r.sn = b.getInt();
        r.b_type = b.get() & 0xff;
        r.flag = b.get() & 0xff;
        r.needAck = true;
        r.bleDpResponseBean = readDps(b);
        return r;
    }

    /** Data-point records to their values: booleans and whole numbers (4 bytes) as such, other types as text. */
    static BLEDpResponseBean readDps(ByteBuffer b) {
        BLEDpResponseBean dps = new BLEDpResponseBean();
        while (b.hasRemaining()) {
            String id = String.valueOf(b.get() & 0xff);
            int type = b.get();
            byte[] value = new byte[b.getShort() & 0xffff];
            b.get(value);
            if (type == DpPublishRequest.TYPE_BOOL) {
                dps.put(id, value[0] != 0);
            } else if (type == DpPublishRequest.TYPE_VALUE) {
                dps.put(id, ByteBuffer.wrap(value).getInt());
            } else {
                dps.put(id, new String(value, StandardCharsets.UTF_8));
            }
        }
        return dps;
    }
}
