/* Stand-in for the Tuya BLE library's characteristic record (not served). */
package com.tuya.sdk.blelib.model;

import java.util.UUID;

public class BleGattCharacter {
    private final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
