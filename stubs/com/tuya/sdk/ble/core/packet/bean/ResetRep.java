/* Stand-in for the Tuya BLE SDK's ResetRep answer (not served): whether the device did it. */
package com.tuya.sdk.ble.core.packet.bean;

public class ResetRep extends Reps {
    public boolean status;
}
