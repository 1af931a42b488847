/* Stand-in for the Tuya BLE SDK's device info (not served): versions, the device's random and its auth key. */
package com.tuya.sdk.ble.core.bean;

public class BLEDevInfoBean {
    public String deviceVersion;
    public String protocolVersion;
    public byte[] random;
    public String authKeyHex;

    public String getDeviceVersionString() { return deviceVersion; }
    public String getProtocalVersionString() { return protocolVersion; }
    public byte[] getRandom() { return random; }
    public String getAuthKeyHexString() { return authKeyHex; }
    public String getAuthKeyString() { return authKeyHex; }
}
