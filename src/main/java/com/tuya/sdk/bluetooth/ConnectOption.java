package com.tuya.sdk.bluetooth;

/** What a protocol delegate connects to: the device's address and whether to reconnect by itself. */
public class ConnectOption {
    public String macAddress;
    public boolean autoConnect;
}
