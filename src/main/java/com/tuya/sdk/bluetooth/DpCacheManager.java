package com.tuya.sdk.bluetooth;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last known data points of each BLE device, and which device sits at which address. A report
 * is merged into the cache and posted on the SDK's event bus; for devices whose reports carry their
 * own time, an older report than the one kept is dropped.
 */
public class DpCacheManager {
    private final Handler handler;
    private final Map<String, String> devIdByAddress = new HashMap<>();
    private final Map<String, JSONObject> dps = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();

    public DpCacheManager(Handler handler) {
        this.handler = handler;
    }

    public synchronized void saveDeviceMapping(String address, String devId) {
        if (address != null && devId != null) {
            devIdByAddress.put(address, devId);
        }
    }

    public synchronized String getDevId(String address) {
        return devIdByAddress.get(address);
    }

    public synchronized JSONObject getDps(String devId) {
        JSONObject d = dps.get(devId);
        return d == null ? new JSONObject() : (JSONObject) d.clone();
    }

    public void saveDps(String devId, String uuid, String report, long timestamp, boolean timed) {
        synchronized (this) {
            Long last = times.get(devId);
            if (timed && last != null && timestamp < last) {
                return;
            }
            times.put(devId, timestamp);
            JSONObject d = dps.get(devId);
            if (d == null) {
                d = new JSONObject();
                dps.put(devId, d);
            }
            d.putAll(JSON.parseObject(report));
        }
        handler.post(() -> DeviceEventPublisher.postDpsUpdate(devId, report));
    }
}
