/*
 * Reassembles the app's writes into Packets, answers each by its command code, and sends every
 * answer back as notifications in RequestQueue.PIECE chunks. Replies reuse the request's code and
 * sequence, and an applied data point write is also followed by a report of what changed. Tests
 * steer the answers through bound, loginKey, refuseDp and silent.
 */
package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A BLE thermostat for the tests: a {@link StandInBleDevice} that speaks the controllers' frames.
 * It tells who it is, pairs with the login key it is given, keeps its data points, applies the
 * ones it is sent and reports them back.
 */
class StandInBleThermostat extends StandInBleDevice {
    final JSONObject dps = new JSONObject();
    boolean bound;
    String loginKey;
    /**
     * With -1 nothing is refused unless a write carries the key "-1"; a refused write changes no
     * data point and sends no report.
     */
    int refuseDp = -1;
    /**
     * When set, packets are still taken off the buffer but never answered.
     */
    boolean silent;
    /**
     * Holds bytes that do not yet make a whole packet, across writes.
     */
    private byte[] received = new byte[0];

    StandInBleThermostat(String mac) {
        super(mac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, BleUuids.NOTIFY_CHARACTER_UUID);
        dps.put("1", true);
        dps.put("2", 200);
    }

    @Override
    void onWrite(byte[] value) {
        // Appends the new bytes at the tail: 5 buffered bytes plus 20 written give 25, with the
        // new ones at positions 5 to 24.
        received = Arrays.copyOf(received, received.length + value.length);
        System.arraycopy(value, 0, received, received.length - value.length, value.length);
        Packet p;
        // Packet.parse gives null until a whole packet is buffered; the loop handles every packet
        // that one write completes.
        while ((p = Packet.parse(received)) != null) {
            received = Arrays.copyOfRange(received, Packet.HEADER + p.data.length, received.length);
            handle(p);
        }
    }

    private void handle(Packet p) {
        if (silent) {
            return;
        }
        String text = new String(p.data, StandardCharsets.UTF_8);
        switch (p.code) {
            case BaseBleController.CMD_INFO:
                JSONObject info = new JSONObject();
                info.put("bound", bound);
                info.put("dv", "1.0.0");
                info.put("pv", "3.0");
                info.put("mv", "1.0.0");
                info.put("authKey", "a1f21ceeaab95adb242958711c60b9f0");
                reply(p, info.toJSONString().getBytes(StandardCharsets.UTF_8));
                break;
            case BaseBleController.CMD_PAIR:
                JSONObject pair = JSON.parseObject(text);
                // An unbound device takes any login key and keeps it; a bound one accepts only the
                // same key. The reply is 0 on success, 1 on refusal.
                boolean ok = !bound || pair.getString("loginKey").equals(loginKey);
                if (ok) {
                    bound = true;
                    loginKey = pair.getString("loginKey");
                }
                reply(p, new byte[]{(byte) (ok ? 0 : 1)});
                break;
            case BaseBleController.CMD_DPS:
                JSONObject set = JSON.parseObject(text);
                if (set.containsKey(String.valueOf(refuseDp))) {
                    reply(p, new byte[]{1});
                    break;
                }
                dps.putAll(set);
                reply(p, new byte[]{0});
                // The reply goes out before the report.
                report(set);
                break;
            default:
                reply(p, new byte[]{0});
        }
    }

    private void report(JSONObject changed) {
        JSONObject r = new JSONObject();
        r.put("dps", changed);
        byte[] data = r.toJSONString().getBytes(StandardCharsets.UTF_8);
        send(new PacketBuilder().setCode(BaseBleController.CMD_DP_REPORT).setSequence(1).setData(data).build());
    }

    private void reply(Packet request, byte[] data) {
        send(new PacketBuilder().setCode(request.code).setSequence(request.sequence).setData(data).build());
    }

    /** A frame in the 20-byte pieces the link carries. */
    private void send(Packet packet) {
        byte[] frame = packet.toBytes();
        // A 45-byte frame goes out as pieces of 20, 20 and 5 bytes.
        for (int i = 0; i < frame.length; i += RequestQueue.PIECE) {
            notifyApp(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + RequestQueue.PIECE)));
        }
    }
}
