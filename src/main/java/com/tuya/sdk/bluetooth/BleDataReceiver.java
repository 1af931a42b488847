package com.tuya.sdk.bluetooth;

/** The secured device frames of a P1 session, read with that session's keys (as {@link PacketReceiver} reads them). */
public class BleDataReceiver extends PacketReceiver {
    public BleDataReceiver(DeviceDelegate delegate) {
        super(delegate);
    }
}
