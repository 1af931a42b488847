/*
 * Turns each upgrade event into one analytics event. Each public method names the event and lists
 * alternating key and value arguments, and report builds them into a map for EventReporter.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** Analytics of firmware upgrades. */
public class OtaReporter {
    private static final OtaReporter INSTANCE = new OtaReporter();

    public static OtaReporter getInstance() {
        return INSTANCE;
    }

    private static void report(String event, Object... kv) {
        Map<String, Object> p = new HashMap<>();
        // Pairs kv[i] with kv[i+1], with String keys at even positions; for example ("devId",
        // "d1", "progress", 40) yields {devId=d1, progress=40}.
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        EventReporter.report(event, p);
    }

    public void reportProgress(String devId, int deviceType, int upgradeType, int progress) {
        report("ble_ota_progress", "devId", devId, "deviceType", deviceType, "upgradeType", upgradeType, "progress", progress);
    }

    public void reportSuccess(String devId, String productId, long size, String version) {
        report("ble_ota_success", "devId", devId, "productId", productId, "size", size, "version", version);
    }

    public void reportFailed(String devId, String productId, String msg, long size, String version) {
        report("ble_ota_fail", "devId", devId, "productId", productId, "msg", msg, "size", size, "version", version);
    }
}
