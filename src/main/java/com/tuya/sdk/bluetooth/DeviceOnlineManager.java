package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** Online state of BLE devices; a change is posted on the SDK's event bus. */
public class DeviceOnlineManager {
    private static final DeviceOnlineManager INSTANCE = new DeviceOnlineManager();
    private final Map<String, Boolean> online = new HashMap<>();

    public static DeviceOnlineManager getInstance() {
        return INSTANCE;
    }

    public void updateDeviceOnlineStatus(String devId, boolean isOnline, boolean force) {
        Boolean was;
        synchronized (this) {
            was = online.put(devId, isOnline);
        }
        if (force || was == null || was != isOnline) {
            DeviceEventPublisher.postOnlineStatus(devId, isOnline);
        }
    }
}
