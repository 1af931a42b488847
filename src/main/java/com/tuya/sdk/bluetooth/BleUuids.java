package com.tuya.sdk.bluetooth;

import java.util.UUID;

/** The GATT service and characteristics of the BLE devices: commands are written to one, answers notified on the other. */
public class BleUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_SERVICE_UUID = SERVICE_UUID;
    public static final UUID NOTIFY_CHARACTER_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_SERVICE_UUID = SERVICE_UUID;
    public static final UUID WRITE_CHARACTER_UUID = CHARACTERISTIC_UUID;
}
