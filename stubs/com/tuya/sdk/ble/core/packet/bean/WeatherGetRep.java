/* Stand-in for the Tuya BLE SDK's weather request of a device: the keys it wants (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class WeatherGetRep extends Reps {
    public java.util.List<String> weatherKeys;
}
