package com.tuya.sdk.bluetooth;

/** Outcome of a BLE action: connected, failed with a code, or the link dropped. */
public interface BleActionCallback {
    void onConnectSuccess(String device);

    void notifyError(String device, int errorCode, String errorMsg);

    void notifyDisconnected(String device);
}
