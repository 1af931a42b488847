/*
 * Each bind step becomes an EventReporter event: a fixed id plus a fresh map holding the device
 * id, and for the result also success and message.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** Analytics of binding a device: its start and result. */
public class DeviceBindReporter {
    public static void reportBindStart(String devId) {
        Map<String, Object> p = new HashMap<>();
        p.put("devId", devId);
        EventReporter.report("ble_bind_start", p);
    }

    public static void reportBindResult(String devId, boolean success, String msg) {
        Map<String, Object> p = new HashMap<>();
        p.put("devId", devId);
        p.put("success", success);
        // HashMap accepts a null message as the value.
        p.put("msg", msg);
        EventReporter.report("ble_bind_result", p);
    }
}
