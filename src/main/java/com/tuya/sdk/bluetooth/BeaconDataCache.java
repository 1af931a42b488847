/*
 * Process-wide set of device MAC addresses that got a beacon key. Adds and lookups lock the one
 * instance, and no entry is ever removed.
 */
package com.tuya.sdk.bluetooth;

import java.util.HashSet;
import java.util.Set;

/** The beacon devices this phone sent a beacon key to. */
public class BeaconDataCache {
    private static final BeaconDataCache INSTANCE = new BeaconDataCache();
    private final Set<String> activated = new HashSet<>();

    public static BeaconDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String mac) {
        activated.add(mac);
    }

    public synchronized boolean contains(String mac) {
        return activated.contains(mac);
    }
}
