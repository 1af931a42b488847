/* Stand-in for the Tuya BLE library's GATT profile (not served): the services a connection discovered. */
package com.tuya.sdk.blelib.model;

import java.util.List;
import java.util.UUID;

public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = services;
    }

    public List<BleGattService> getServices() {
        return services;
    }

    public BleGattService getService(UUID uuid) {
        for (BleGattService s : services) {
            if (s.getUUID().equals(uuid)) {
                return s;
            }
        }
        return null;
    }
}
