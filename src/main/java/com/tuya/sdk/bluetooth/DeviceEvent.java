package com.tuya.sdk.bluetooth;

/** A device change handed to {@link DeviceEventSubscriber}s: which device, and its new dps or online state. */
public class DeviceEvent {
    public final String devId;
    public final String dps;
    public final boolean online;

    public DeviceEvent(String devId, String dps, boolean online) {
        this.devId = devId;
        this.dps = dps;
        this.online = online;
    }
}
