package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.common.utils.L;

import java.util.Map;

/** Analytics events of the BLE pieces: an event id and its parameters, written to the log. */
public class EventReporter {
    public static final String TAG = "tyble_event";

    public static void report(String eventId, Map<String, Object> params) {
        L.i(TAG, eventId + " " + params);
    }
}
