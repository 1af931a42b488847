package com.tuya.sdk.bluetooth;

/** Data points a device reported: the device, its values as JSON and when. */
public class BleDpsData {
    private final String devId;
    private final String uuid;
    private final String dps;
    private final long timestamp;

    public BleDpsData(String devId, String uuid, String dps, long timestamp) {
        this.devId = devId;
        this.uuid = uuid;
        this.dps = dps;
        this.timestamp = timestamp;
    }

    public String getDevId() { return devId; }
    public String getUuid() { return uuid; }
    public String getDps() { return dps; }
    public long getTimestamp() { return timestamp; }
}
