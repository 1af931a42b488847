/* Stand-in for the Tuya BLE SDK's Wi-Fi configuration status of a device (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class WiFiConfigResultRep extends Reps {
    public int type;
}
