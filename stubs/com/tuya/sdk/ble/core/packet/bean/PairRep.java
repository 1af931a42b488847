/* Stand-in for the Tuya BLE SDK's pairing answer (not served): whether the device bound. */
package com.tuya.sdk.ble.core.packet.bean;

public class PairRep extends Reps {
    public boolean bindStatus;
}
