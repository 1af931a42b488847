/*
 * Holds one BeaconConnector, created with the class, so every caller of getInstance gets the same
 * connector.
 */
package com.tuya.sdk.bluetooth;

/** The shared {@link BeaconConnector}. */
public class TuyaBeaconManager {
    private static final TuyaBeaconManager INSTANCE = new TuyaBeaconManager();
    private final BeaconConnector connector = new BeaconConnector();

    public static TuyaBeaconManager getInstance() {
        return INSTANCE;
    }

    public BeaconConnector getTuyaBeaconConnector() {
        return connector;
    }
}
