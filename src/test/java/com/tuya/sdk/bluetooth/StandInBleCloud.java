package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.network.Business;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The cloud side of BLE activation for the tests: registers devices, activates them with fresh keys,
 * describes them, takes part in a v4 device's certificate check, and lists the devices that joined
 * with a provisioning token.
 */
class StandInBleCloud implements Business.Server {
    final Map<String, JSONObject> devices = new HashMap<>();
    String refuseActivation;
    final Map<String, String> authKeys = new HashMap<>();
    final Map<String, String> joinedByToken = new HashMap<>();
    final Set<String> expiredTokens = new HashSet<>();

    @Override
    public Object handle(String api, Map<String, Object> p) throws Business.Failure {
        JSONObject answer = new JSONObject();
        switch (api) {
            case "ble.device.register":
                String devId = "ble" + (devices.size() + 1);
                JSONObject d = new JSONObject();
                d.put("devId", devId);
                d.put("name", "Thermostat");
                d.put("productId", p.get("productId"));
                devices.put(devId, d);
                answer.put("devId", devId);
                return answer;
            case "ble.device.activate":
                JSONObject dev = device(p);
                answer.put("devId", dev.getString("devId"));
                if (refuseActivation != null) {
                    answer.put("errorCode", refuseActivation);
                    return answer;
                }
                String localKey = UUID.randomUUID().toString().replace("-", "");
                dev.put("localKey", localKey);
                answer.put("localKey", localKey);
                return answer;
            case "device.get":
                return device(p);
            case "time.get":
                return System.currentTimeMillis() / 1000;
            case "ble.device.firmware":
            case "ble.device.meta":
                device(p);
                return true;
            case "ble.device.authkey":
                answer.put("encryptedAuthKey", authKeys.get(String.valueOf(p.get("uuid"))));
                answer.put("random", "0102030405060708");
                return answer;
            case "device.config.list":
                // a provisioning token: region (2), token (8), secret; the app asks by the token part
                if (expiredTokens.contains(p.get("token"))) {
                    throw new Business.Failure("EXPIRE", "token expired");
                }
                JSONObject joined = new JSONObject();
                joined.put("id", joinedByToken.get(p.get("token")));
                joined.put("isOnline", true);
                answer.put("successDevices", joined.get("id") == null ? List.of() : List.of(joined));
                return answer;
            case "ble.cert.server":
                answer.put("publicKey", PUBLIC_KEY);
                answer.put("caSignature", sign(PUBLIC_KEY, "ca"));
                return answer;
            case "ble.cert.encrypt":
                answer.put("encryptedVal", sign(PUBLIC_KEY, (String) p.get("random")));
                return answer;
            case "ble.cert.validate":
                // the certificate the device showed must be the one the app was given for it
                return p.get("deviceCert").equals(p.get("knownCert")) ? UUID.randomUUID().toString() : "";
            case "ble.cert.verify":
                return sign((String) p.get("deviceCert"), (String) p.get("serverRandom")).equals(p.get("sign"));
            default:
                throw new Business.Failure("API_NOT_FOUND", api);
        }
    }

    /** A device that was given Wi-Fi settings joins the cloud with its provisioning token. */
    void join(String token, String productId) {
        String devId = "ble" + (devices.size() + 1);
        JSONObject d = new JSONObject();
        d.put("devId", devId);
        d.put("name", "Thermostat");
        d.put("productId", productId);
        d.put("localKey", UUID.randomUUID().toString().replace("-", ""));
        devices.put(devId, d);
        joinedByToken.put(token.substring(2, 10), devId);
    }

    static final String PUBLIC_KEY = "cloud-public-key";

    /** What a key holder signs: MD5 of key and text, as hex. */
    static String sign(String key, String text) {
        return ByteUtils.bytesToHex(CryptoUtils.digest((key + text).getBytes(StandardCharsets.UTF_8)));
    }

    private JSONObject device(Map<String, Object> p) throws Business.Failure {
        JSONObject d = devices.get(String.valueOf(p.get("devId")));
        if (d == null) {
            throw new Business.Failure("NOT_EXISTS", "no device " + p.get("devId"));
        }
        return d;
    }
}
