/* Stand-in for the Tuya BLE SDK's answer to Wi-Fi info: accepted or not (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SendWiFiInfoRep extends Reps {
    public boolean status;
}
