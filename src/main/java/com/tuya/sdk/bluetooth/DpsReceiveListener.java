package com.tuya.sdk.bluetooth;

/** Hears the data points a device reports. */
public interface DpsReceiveListener {
    void onDpsReceived(BleDpsData data);

    /** The delegates' name for the same call. */
    default void onReceive(BleDpsData data) {
        onDpsReceived(data);
    }
}
