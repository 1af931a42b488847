package com.tuya.sdk.bluetooth;

/** What asking a device for its info needs: the device id. */
public class DeviceInfoParam {
    public String deviceId;
    /** Ask with the login key of an already bound device instead of the cloud's auth key. */
    public boolean useSecretKey4;
    /** The v4 delegate's name: the device is bound already, so its session key opens the link. */
    public boolean reconnect;
    public String token;
    public String uuid;
}
