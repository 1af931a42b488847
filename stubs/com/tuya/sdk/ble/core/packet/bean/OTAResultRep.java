/* Stand-in for the Tuya BLE SDK's OTA outcome: its state (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class OTAResultRep extends Reps {
    public int state;
}
