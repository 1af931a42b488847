package com.tuya.sdk.bluetooth;

/** The session frames of a P1 device, read with its session key (as {@link BleDataReceiver} reads them). */
public class FrameReceiver extends BleDataReceiver {
    public FrameReceiver(DeviceDelegate delegate) {
        super(delegate);
    }
}
