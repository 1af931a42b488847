/* Stand-in for the Tuya BLE SDK's answer to auth step 1: its state, 0 to go on, and its random (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SecurityAuth1Rep extends Reps {
    public int state;
    public String deviceRandom;
}
