/*
 * A static synchronized map from device id to home id; put, addDevice and save store alike, and a
 * later call replaces the device's home.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** Which home each activated BLE device joined. */
public class DeviceHomeCache {
    private static final Map<String, Long> HOME = new HashMap<>();

    public static synchronized void put(long homeId, String devId) {
        HOME.put(devId, homeId);
    }

    public static void addDevice(long homeId, String devId) {
        put(homeId, devId);
    }

    public static void save(long homeId, String devId) {
        put(homeId, devId);
    }

    /**
     * Null for a device never stored.
     */
    public static synchronized Long getHomeId(String devId) {
        return HOME.get(devId);
    }
}
