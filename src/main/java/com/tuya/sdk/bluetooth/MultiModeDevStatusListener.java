package com.tuya.sdk.bluetooth;

/** Status reports of a multi-mode (BLE + Wi-Fi/ZigBee) device. */
public interface MultiModeDevStatusListener {
    void onMultiModeStatus(int type);
}
