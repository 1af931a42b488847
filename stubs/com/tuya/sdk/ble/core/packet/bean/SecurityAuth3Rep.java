/* Stand-in for the Tuya BLE SDK's answer to auth step 3: its state and its signature of the server's random (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SecurityAuth3Rep extends Reps {
    public int state;
    public String serverRandomSign;
}
