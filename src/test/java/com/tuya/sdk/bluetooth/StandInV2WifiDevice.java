package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A BLE device of the Wi-Fi v2 protocol for the tests (a {@link StandInSecureDevice}): it tells who
 * it is under the cloud's auth key, pairs, and takes Wi-Fi settings; with settings it joins the
 * cloud through the token it was given.
 */
class StandInV2WifiDevice extends StandInSecureDevice {
    final String uuid;
    final String authKey = "f0e1d2c3b4a5968778695a4b3c2d1e0f";
    final byte[] srand = {6, 5, 4, 3, 2, 1};
    private final StandInBleCloud cloud;
    String wifi;
    boolean refuseWifi;

    StandInV2WifiDevice(String mac, StandInBleCloud cloud) {
        super(mac);
        this.uuid = "uuid-" + mac;
        this.cloud = cloud;
        cloud.authKeys.put(uuid, "8899aabbccddeeff0011223344556677");
    }

    @Override
    byte[] key(int type) {
        if (type == 1) {
            return HexUtils.hexToBytes(cloud.authKeys.get(uuid));
        }
        return type == 2 ? CryptoUtils.digest(ByteUtils.concat(CryptoUtils.digest(authKey.getBytes()), srand)) : null;
    }

    @Override
    void handle(int sn, int code, byte[] data) {
        if (code == 0) {
            JSONObject info = new JSONObject();
            info.put("srand", ByteUtils.bytesToHex(srand));
            info.put("authKey", authKey);
            info.put("dv", "2.0");
            reply(sn, code, 1, info.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (code == 1) {
            reply(sn, code, 2, new byte[]{0});
        } else if (code == 0x21) {
            JSONObject settings = JSON.parseObject(new String(data, 0, data.length - 1, StandardCharsets.UTF_8));
            reply(sn, code, 2, new byte[]{(byte) (refuseWifi ? 1 : 0)});
            if (!refuseWifi) {
                wifi = settings.getString("ssid") + "/" + settings.getString("pwd");
                cloud.join(settings.getString("token"), "thermostat-pid");
            }
        }
    }
}
