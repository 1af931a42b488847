package com.tuya.sdk.bluetooth;

/** What a device says of itself on connection. */
public class DeviceInfo {
    public boolean isBound;
    public boolean needBeaconKey;
    public String bluetoothCapability;
    public String deviceVersion;
    public String protocolVersion;
    public String mcuVersion;
    public String authKey;
}
