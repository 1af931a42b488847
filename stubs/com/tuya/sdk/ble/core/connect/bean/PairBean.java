/* Stand-in for the Tuya BLE SDK's pairing session record (not served): the device, its keys and what it said of itself. */
package com.tuya.sdk.ble.core.connect.bean;

import android.text.TextUtils;

import java.util.Map;

public class PairBean {
    public String address;
    public int deviceType;
    public String uuid;
    public String devId;
    public String oldDevId;
    public String productId;
    public String devName;
    public String loginKey;
    public String serverAuthKey;
    public String authKey;
    public boolean newAuthKey;
    public byte[] srand;
    public String dv;
    public String pv;
    public boolean isPaired;
    public boolean isBind;
    public boolean isShare;
    public boolean isForce;
    public Map<String, Object> params;

    /** Not configured yet: the device has no login key from the cloud. */
    public boolean isNoConfig() {
        return TextUtils.isEmpty(loginKey);
    }
}
