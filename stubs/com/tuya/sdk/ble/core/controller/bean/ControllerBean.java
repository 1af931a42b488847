/* Stand-in for the Tuya BLE SDK's controller settings (not served): the device a controller talks to and what it learned of it. */
package com.tuya.sdk.ble.core.controller.bean;

import java.util.List;
import java.util.Map;

public class ControllerBean {
    public String address;
    public String uuid;
    public String devId;
    public String oldDevId;
    public String devName;
    public String productId;
    public int deviceType;
    public String authKey;
    public String serverAuthKey;
    public boolean newAuthKey;
    public String loginKey;
    public boolean needBeaconKey;
    public boolean directly;
    public boolean autoConnect;
    public boolean isShare;
    public boolean isForce;
    public boolean isPaired;
    public String pv;
    public String dv;
    public String mv;
    public String deviceCapability;
    public String zigbeeMac;
    public List<Integer> otaChannelList;
    public int plugPlayFlag;
    /** The fields an update brings (names of this bean's fields). */
    public List<String> updateFields;
    public Map<String, Object> params;
}
