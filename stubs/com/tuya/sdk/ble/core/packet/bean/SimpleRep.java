/* Stand-in for the Tuya BLE SDK's yes/no answer of a device (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SimpleRep extends Reps {
    public boolean status;
}
