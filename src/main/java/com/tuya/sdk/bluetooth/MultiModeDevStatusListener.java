package com.tuya.sdk.bluetooth;

/** Status reports of a multi-mode (BLE + Wi-Fi/ZigBee) device while it is activated. */
public interface MultiModeDevStatusListener {
    void onActivatorStatusChanged(int type);

    /** The controller's name for the same call. */
    default void onMultiModeStatus(int type) {
        onActivatorStatusChanged(type);
    }

    /** The v4 delegate's name for the same call. */
    default void onStatusChanged(int type) {
        onActivatorStatusChanged(type);
    }
}
