/* Stand-in for the Tuya BLE SDK's weather request of a device for a location (not served): location type and keys. */
package com.tuya.sdk.ble.core.packet.bean;

public class WeatherOfSpecifiedLocation extends Reps {
    public int locationType;
    public java.util.List<String> weatherKeys;
}
