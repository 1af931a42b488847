/* Stand-in for the Tuya BLE SDK's answer to an OTA data packet: its state (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class OTASendRep extends Reps {
    public int state;
}
