/* Stand-in for the Tuya BLE SDK's answer to OTA file info: its state (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class OTAFileRep extends Reps {
    public int offset;
    public int state;
}
