/*
 * One shared, synchronized map from device address to the millisecond wall-clock time of its
 * latest connection mark; each mark overwrites the one before.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashMap;
import java.util.Map;

/** When each device was last connected. */
public class ConnectStateStore {
    private static final ConnectStateStore INSTANCE = new ConnectStateStore();
    private final Map<String, Long> connectedAt = new HashMap<>();

    public static ConnectStateStore getInstance() {
        return INSTANCE;
    }

    public synchronized void markConnected(String mac) {
        connectedAt.put(mac, System.currentTimeMillis());
    }

    /**
     * Null for an address that was never marked.
     */
    public synchronized Long lastConnected(String mac) {
        return connectedAt.get(mac);
    }
}
