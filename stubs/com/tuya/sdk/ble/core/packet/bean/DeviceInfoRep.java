/* Stand-in for the Tuya BLE SDK's device-info answer (not served): versions, its random and keys, its ids and capabilities, and which certificate checks a v4 device asks for. */
package com.tuya.sdk.ble.core.packet.bean;

import java.util.List;

public class DeviceInfoRep extends Reps {
    public String deviceVersion;
    public String protocolVersion;
    public byte[] srand;
    public String authKey;
    public boolean newAuthKey;
    public String devId;
    public int flag;
    public boolean isBind;
    public String hardwareVersion;
    public String mcuVersion;
    public String mcuHardVersion;
    public boolean needBeaconKey;
    public int plugPlayFlag;
    public String zigbeeMac;
    public String deviceCapability;
    public List<Integer> otaChannelList;
    public boolean v4NeedAuth;
    public boolean v4NeedServerAuth;
}
