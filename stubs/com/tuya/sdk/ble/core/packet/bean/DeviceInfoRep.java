/* Stand-in for the Tuya BLE SDK's device-info answer (not served): versions, its random and auth key, and its old device id. */
package com.tuya.sdk.ble.core.packet.bean;

public class DeviceInfoRep extends Reps {
    public String deviceVersion;
    public String protocolVersion;
    public byte[] srand;
    public String authKey;
    public boolean newAuthKey;
    public String devId;
}
