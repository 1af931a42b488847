/*
 * One shared instance sends each activation stage to EventReporter as a map with mac, productId
 * and code. Values a stage does not have are put as null.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** Analytics of beacon activations: start, failure, success. */
public class ActivateTracker {
    private static final ActivateTracker INSTANCE = new ActivateTracker();

    public static ActivateTracker getInstance() {
        return INSTANCE;
    }

    private static void report(String event, String mac, String productId, Object code) {
        Map<String, Object> p = new HashMap<>();
        p.put("mac", mac);
        p.put("productId", productId);
        p.put("code", code);
        EventReporter.report(event, p);
    }

    public void trackStart(String mac) {
        // Only the address is known when activation starts.
        report("ble_beacon_activate_start", mac, null, null);
    }

    /**
     * The code goes into the map as an Integer.
     */
    public void trackFailure(String mac, String productId, int code) {
        report("ble_beacon_activate_fail", mac, productId, code);
    }

    public void trackSuccess(String mac, String productId) {
        report("ble_beacon_activate_success", mac, productId, null);
    }
}
