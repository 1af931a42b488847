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
    public String deviceId;
    public String key1Hex;
    public String key1RandomHex;
    public byte[] key2;
    public byte[] key2Random;
    public String key4Hex;
    public String password;
    public byte[] key;
    /** v4: the random sent with key 1, as hex. */
    public String localRandom;
}
