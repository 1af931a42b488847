/* Stand-in for the Tuya BLE SDK's answer to an OTA start: allowed, OTA version, largest packet (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class OTAStartRep extends Reps {
    public boolean allowUpdate;
    public int otaVersion;
    public int maxLimit;
}
