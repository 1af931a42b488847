package com.tuya.sdk.bluetooth;

/** Hears the data points a device reports. */
public interface DpsReceiveListener {
    void onReceive(BleDpsData data);
}
