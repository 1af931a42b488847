package com.tuya.sdk.bluetooth;

/** Hears what a device asks of the app (a protocol delegate's listener type). */
public interface DeviceRequestListener {
    void onResult(BusinessResult request);

    /** The P1 delegate's name for the same call. */
    default void onDeviceRequest(BusinessResult request) {
        onResult(request);
    }
}
