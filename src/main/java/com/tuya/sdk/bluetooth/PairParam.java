package com.tuya.sdk.bluetooth;

/** What pairing sends the device: ids, the login key, and the beacon key when the device needs one. */
public class PairParam {
    public String devId;
    public String uuid;
    public String loginKey;
    public boolean flag;
    public String beaconKey;
    public boolean connecting;
    public boolean preConnecting;
    public String deviceId;
    public String pairToken;
    public String localKey;
    public String remoteKey;
    public boolean useSecret5;
    /** The device already has a password (a P1 device is given one on first pairing). */
    public boolean hasPassword;
    /** v4: the device keeps a beacon key; sent with a zero session and pair key; the device is already in the cloud. */
    public boolean beaconEnabled;
    public boolean useEmptyKeys;
    public boolean cloudMode;
}
