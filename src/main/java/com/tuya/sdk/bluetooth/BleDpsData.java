package com.tuya.sdk.bluetooth;

/** Data points a device reported: the device, its values as JSON and when. */
public class BleDpsData {
    private final String devId;
    private final String uuid;
    private final String dps;
    private final long timestamp;

    /** A report as a protocol delegate parsed it: the dps by id, received now. */
    public BleDpsData(int protocolType, int version, int dpId, com.tuya.sdk.ble.core.bean.BLEDpResponseBean dps) {
        this(null, null, dps.toJSONString(), System.currentTimeMillis());
    }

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
