package com.tuya.sdk.bluetooth;

/** Hears what a device asks of the app (a protocol delegate's listener type). */
public interface DeviceRequestListener {
    void onDeviceRequest(BusinessResult request);

    /** The P1 secured delegate's name for the same call. */
    default void onResult(BusinessResult request) {
        onDeviceRequest(request);
    }

    /** The v4 delegate's name for the same call. */
    default void onRequest(BusinessResult request) {
        onDeviceRequest(request);
    }
}
