package com.tuya.sdk.bluetooth;

/** What a protocol delegate connects to: the device's address whether to reconnect by itself, and its id once known. */
public class ConnectOption {
    public String macAddress;
    public boolean autoConnect;
    public String devId;

    public ConnectOption() {
    }

    public ConnectOption(String macAddress, boolean autoConnect) {
        this.macAddress = macAddress;
        this.autoConnect = autoConnect;
    }
}
