/* Stand-in for the Tuya BLE SDK's answer to auth step 2: its state and its certificate (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SecurityAuth2Rep extends Reps {
    public int state;
    public String deviceCert;
}
