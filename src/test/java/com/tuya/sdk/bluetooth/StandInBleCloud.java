package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.network.Business;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The cloud side of BLE activation for the tests: registers devices, activates them with fresh keys, and describes them. */
class StandInBleCloud implements Business.Server {
    final Map<String, JSONObject> devices = new HashMap<>();
    String refuseActivation;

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
            default:
                throw new Business.Failure("API_NOT_FOUND", api);
        }
    }

    private JSONObject device(Map<String, Object> p) throws Business.Failure {
        JSONObject d = devices.get(String.valueOf(p.get("devId")));
        if (d == null) {
            throw new Business.Failure("NOT_EXISTS", "no device " + p.get("devId"));
        }
        return d;
    }
}
