package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A command for a secured session. The body is sequence (4 bytes), code (2), data length (2) and
 * the data, with the random (when given) in front of the data. With a 16-byte key the body is
 * AES-CBC encrypted under a fresh IV; the frame is length (2 bytes, of what follows), key type (1),
 * IV (16, encrypted frames only), body. {@link PacketReceiver} reads it back.
 */
public class CommandPacket extends XRequest {

    private CommandPacket(byte[] frame, XResponse response) {
        super(frame, response);
    }

    private int gattMtu;

    /** The link's MTU when the frame was queued. */
    public void setGattMtu(int mtu) {
        gattMtu = mtu;
    }

    public int getGattMtu() {
        return gattMtu;
    }

    static byte[] seal(int keyType, byte[] key, byte[] body) {
        try {
            byte[] sealed;
            if (key != null && key.length == 16) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                sealed = ByteUtils.concat(iv, aes.doFinal(body));
            } else {
                sealed = body;
            }
            return ByteBuffer.allocate(3 + sealed.length).putShort((short) (1 + sealed.length))
                    .put((byte) keyType).put(sealed).array();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private int sequence;
        private int code;
        private byte[] data = new byte[0];
        private byte[] secretKey;
        private byte[] random;
        private int keyType;
        private XResponse response;

        public Builder setSequence(int sequence) { this.sequence = sequence; return this; }
        public Builder setCode(int code) { this.code = code; return this; }
        public Builder setData(byte[] data) { this.data = data; return this; }
        /** The length is the data's own; kept for callers that state it. */
        public Builder setDataLength(int length) { return this; }
        public Builder setSecretKey(byte[] key) { this.secretKey = key; return this; }
        public Builder setRandom(byte[] random) { this.random = random; return this; }
        public Builder setKeyType(int keyType) { this.keyType = keyType; return this; }
        public Builder setResponse(XResponse response) { this.response = response; return this; }

        /* The v4 delegate's names for the same settings. */
        public Builder sn(int sequence) { return setSequence(sequence); }
        public Builder cmd(int code) { return setCode(code); }
        public Builder data(byte[] data) { return setData(data); }
        public Builder dataLen(int length) { return this; }
        public Builder key(byte[] key) { return setSecretKey(key); }
        public Builder random(byte[] random) { return setRandom(random); }
        public Builder keyType(int keyType) { return setKeyType(keyType); }
        public Builder callback(XResponse response) { return setResponse(response); }
        /* The Wi-Fi v2 controller's names; its "timeout" is the key type (2 or 5, given with that key). */
        public Builder setFlag(int sequence) { return setSequence(sequence); }
        public Builder setCommand(int code) { return setCode(code); }
        public Builder setLength(int length) { return this; }
        public Builder setKey(byte[] key) { return setSecretKey(key); }
        public Builder setTimeout(int keyType) { return setKeyType(keyType); }

        /** The frame goes out whole; the link cuts it to its MTU. */
        public Builder mtu(int mtu) { return this; }

        public CommandPacket build() {
            byte[] payload = random == null ? data : ByteUtils.concat(random, data);
            byte[] body = ByteBuffer.allocate(8 + payload.length).putInt(sequence).putShort((short) code)
                    .putShort((short) payload.length).put(payload).array();
            return new CommandPacket(seal(keyType, secretKey, body), response);
        }
    }
}
