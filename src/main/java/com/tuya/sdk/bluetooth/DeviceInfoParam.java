package com.tuya.sdk.bluetooth;

/** What asking a device for its info needs: the device id. */
public class DeviceInfoParam {
    public String deviceId;
}
