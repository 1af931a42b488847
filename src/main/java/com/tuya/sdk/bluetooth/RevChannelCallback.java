package com.tuya.sdk.bluetooth;

/** The Wi-Fi v1 controller's channel callback type ({@link DeviceController}). */
public interface RevChannelCallback {
}
