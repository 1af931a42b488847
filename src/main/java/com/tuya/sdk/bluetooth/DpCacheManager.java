package com.tuya.sdk.bluetooth;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;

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
    private int netStatus = -1;
    private String boundDevId;

    public DpCacheManager(Handler handler) {
        this.handler = handler;
    }

    public synchronized void saveDeviceMapping(String address, String devId) {
        if (address != null && devId != null) {
            devIdByAddress.put(address, devId);
            boundDevId = devId;
        }
    }

    public synchronized String getDevId(String address) {
        return devIdByAddress.get(address);
    }

    public synchronized JSONObject getDps(String devId) {
        JSONObject d = dps.get(devId);
        return d == null ? new JSONObject() : (JSONObject) d.clone();
    }

    /** The device's network status as it last reported it (-1 before any report). */
    public synchronized void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    /** Every cached data point of every device, as one record. */
    public synchronized BLEDpResponseBean getAllDpResponse() {
        BLEDpResponseBean all = new BLEDpResponseBean();
        for (JSONObject d : dps.values()) {
            all.putAll(d);
        }
        return all;
    }

    /** Posts each device's cached data points on the event bus again. */
    public void uploadCache() {
        Map<String, JSONObject> copy;
        synchronized (this) {
            copy = new HashMap<>();
            for (Map.Entry<String, JSONObject> d : dps.entrySet()) {
                copy.put(d.getKey(), (JSONObject) d.getValue().clone());
            }
        }
        for (Map.Entry<String, JSONObject> e : copy.entrySet()) {
            String report = e.getValue().toJSONString();
            handler.post(() -> DeviceEventPublisher.postDpsUpdate(e.getKey(), report));
        }
    }

    /**
     * A report of the device this cache serves (the last one mapped): its time in seconds, 0 for
     * now; a timed report older than the one kept is dropped.
     */
    public void cacheDps(int protocolType, int flag, int dpTime, BLEDpResponseBean dps, boolean timed) {
        String devId;
        synchronized (this) {
            devId = boundDevId;
        }
        if (devId != null) {
            saveDps(devId, null, dps.toJSONString(), dpTime == 0 ? System.currentTimeMillis() : dpTime * 1000L, timed);
        }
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
