package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.Reps;
import com.tuya.sdk.ble.core.packet.bean.Ret;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the device's {@link CommandPacket}-framed answers from the notified pieces: once a whole
 * frame is in, it is decrypted with the session key of its key type and becomes a {@link Ret}.
 * Code 0 is the device's info (JSON), code 1 its pairing answer (status byte); any other code keeps
 * its status byte and raw data. A frame that does not decrypt or parse is dropped.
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
        ret.code = b.getShort();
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
            ret.reps = info;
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
}
