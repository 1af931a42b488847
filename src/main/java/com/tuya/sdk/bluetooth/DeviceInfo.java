/*
 * Plain public fields with no logic; every field starts at its Java default (false, 0 or null)
 * until something sets it.
 */
package com.tuya.sdk.bluetooth;

import java.util.List;

/** What a device says of itself on connection. */
public class DeviceInfo {
    public boolean isBound;
    public boolean needBeaconKey;
    public String bluetoothCapability;
    public String deviceVersion;
    public String protocolVersion;
    public String mcuVersion;
    public String authKey;
    public int flag;
    public boolean isBind;
    public boolean newAuthKey;
    public String hardwareVersion;
    public String devId;
    public String mcuHardVersion;
    public int plugPlayFlag;
    public String zigbeeMac;
    public String deviceCapability;
    /**
     * Null until set, so check it before iterating.
     */
    public List<Integer> otaChannelList;
    public String oldDevId;
}
