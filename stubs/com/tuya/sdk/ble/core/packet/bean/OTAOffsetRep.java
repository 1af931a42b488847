/* Stand-in for the Tuya BLE SDK's answer to an OTA offset: the offset the device takes (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class OTAOffsetRep extends Reps {
    public int offset;
}
