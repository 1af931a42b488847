/*
 * Answers the app's commands by code, sealing each reply under a key type: info under type 1, the
 * certificate steps and pairing under type 2, data point acknowledgements and reports under type
 * 5. The certificate check must run in order: command 21 keeps the cloud's public key and sends
 * back this device's random, 22 checks the cloud's signature of that random and returns a status
 * with the cert, and 23 signs the server's text with the cert.
 */
package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A v4 BLE thermostat for the tests (a {@link StandInSecureDevice}). It tells who it is, goes
 * through the certificate check with the cloud's answers, pairs, applies the data points it is sent
 * and reports them back.
 */
class StandInV4Thermostat extends StandInSecureDevice {
    final JSONObject dps = new JSONObject();
    final String authKey = "a1f21ceeaab95adb242958711c60b9f0";
    final String sessionKey = "00112233445566778899aabbccddeeff";
    final byte[] srand = {1, 2, 3, 4, 5, 6};
    String cert = "0badcafe";
    boolean bound;
    private String publicKey;
    /**
     * Made fresh for each device, so the signature checked at command 22 matches only this
     * device's random.
     */
    private final String random = UUID.randomUUID().toString();

    StandInV4Thermostat(String mac) {
        super(mac);
        dps.put("2", 200);
    }

    /** The keys as the app derives them, from what both sides know. */
    @Override
    byte[] key(int type) {
        // Type 2 is the digest of the authKey digest followed by srand; type 5 is the digest of
        // the session key bytes followed by srand; other types give an empty array.
        if (type == 2) {
            return CryptoUtils.digest(ByteUtils.concat(CryptoUtils.digest(authKey.getBytes()), srand));
        }
        return type == 5 ? CryptoUtils.digest(ByteUtils.concat(HexUtils.hexToBytes(sessionKey), srand)) : new byte[0];
    }

    @Override
    void handle(int sn, int code, byte[] data) {
        String text = new String(data, 1, Math.max(0, data.length - 1), StandardCharsets.UTF_8);
        switch (code) {
            case 0:
                JSONObject info = new JSONObject();
                info.put("srand", ByteUtils.bytesToHex(srand));
                info.put("authKey", authKey);
                info.put("v4NeedAuth", true);
                info.put("v4NeedServerAuth", true);
                reply(sn, code, 1, info.toJSONString().getBytes(StandardCharsets.UTF_8));
                break;
            case 21:
                // Keeps only the leading PUBLIC_KEY.length() characters, the key that command 22
                // checks against.
                publicKey = text.substring(0, StandInBleCloud.PUBLIC_KEY.length());
                answer(sn, code, random);
                break;
            case 22:
                // the cloud proves itself by encrypting this device's random with its key
                boolean cloudOk = text.equals(StandInBleCloud.sign(publicKey, random));
                // Status byte 0 if the cloud's signature matched, 1 if not, followed by the cert
                // bytes.
                reply(sn, code, 2, ByteUtils.concat(new byte[]{(byte) (cloudOk ? 0 : 1)}, cert.getBytes()));
                break;
            case 23:
                answer(sn, code, StandInBleCloud.sign(cert, text));
                break;
            case 1:
                // The default cert's eight hex digits make four bytes, so pairing succeeds only
                // when the first four data bytes equal them.
                bound = Arrays.equals(Arrays.copyOf(data, 4), HexUtils.hexToBytes(cert));
                reply(sn, code, 2, new byte[]{(byte) (bound ? 0 : 1)});
                break;
            case 39:
                // Data points are read from the fourth byte on; those read are applied,
                // acknowledged with 0, then reported.
                JSONObject applied = PacketReceiver.readDps(ByteBuffer.wrap(data, 4, data.length - 4));
                dps.putAll(applied);
                reply(sn, code, 5, new byte[]{0});
                report(applied);
                break;
            default:
        }
    }

    private void answer(int sn, int code, String text) {
        reply(sn, code, 2, ByteUtils.concat(new byte[]{0}, text.getBytes(StandardCharsets.UTF_8)));
    }

    private void report(JSONObject changed) {
        DpPublishRequest.DpList list = DpPublishRequest.build(null, changed.toJSONString());
        // Seven bytes: 1, the int 1 and two zero bytes.
        byte[] head = ByteBuffer.allocate(7).put((byte) 1).putInt(1).put((byte) 0).put((byte) 0).array();
        reply(0, 32774, 5, ByteUtils.concat(head, CryptoUtils.buildDpsPayload(false, 0, list.dpIds, list.values, list.types)));
    }
}
