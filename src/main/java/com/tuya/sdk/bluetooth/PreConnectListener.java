/*
 * Receives a pre-connection's result: device info as a map, or a code, a message and error detail.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.api.ConfigErrorBean;

import java.util.Map;

/** Outcome of a pre-connection. */
public interface PreConnectListener {
    void onPreConnected(Map<String, Object> info);

    void onFailure(int code, String msg, ConfigErrorBean errorBean);
}
