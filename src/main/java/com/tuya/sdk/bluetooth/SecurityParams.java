package com.tuya.sdk.bluetooth;

/** A protocol session's keys and what the device and cloud said of them. */
public class SecurityParams {
    public String localKey;
    public String sessionKey;
    public String deviceKey;
    public String devId;
    public String pairToken;
    public boolean newAuthKey;
    public byte[] srand;
    public String authKey;
}
