/* Stand-in for the Tuya BLE SDK's UnbindRep answer (not served): whether the device did it. */
package com.tuya.sdk.ble.core.packet.bean;

public class UnbindRep extends Reps {
    public boolean status;
}
