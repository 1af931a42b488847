package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** What a provisioned device told the cloud of itself (its data as JSON), by device id. */
public class DeviceDataStore {
    private static final Map<String, String> DATA = new HashMap<>();

    public static synchronized void save(String devId, String dataJson) {
        DATA.put(devId, dataJson);
    }
}
