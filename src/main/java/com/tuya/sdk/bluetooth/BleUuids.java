/*
 * Fixed GATT identifiers for the device link. One service carries the command, notify, data and
 * firmware characteristics, and most of the other constants are aliases of these under other
 * naming styles.
 */
package com.tuya.sdk.bluetooth;

import java.util.UUID;

/** The GATT service and characteristics of the BLE devices: commands are written to one, answers notified on the other. */
public class BleUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Commands are written here; CHARACTER_UUID, WRITE_CHARACTER_UUID and COMM_CHAR refer to this
     * same object.
     */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CHARACTER_UUID = CHARACTERISTIC_UUID;
    public static final UUID NOTIFY_SERVICE_UUID = SERVICE_UUID;
    /**
     * Answers arrive as notifications on this characteristic, in the same service as the write
     * characteristic.
     */
    public static final UUID NOTIFY_CHARACTER_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_SERVICE_UUID = SERVICE_UUID;
    public static final UUID WRITE_CHARACTER_UUID = CHARACTERISTIC_UUID;
    public static final UUID COMM_SERVICE = SERVICE_UUID;
    public static final UUID COMM_CHAR = CHARACTERISTIC_UUID;
    public static final UUID NOTIFY_SERVICE = NOTIFY_SERVICE_UUID;
    public static final UUID NOTIFY_CHAR = NOTIFY_CHARACTER_UUID;
    /** History data and firmware have characteristics of their own. */
    public static final UUID DATA_SERVICE = SERVICE_UUID;
    public static final UUID DATA_CHAR = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID OTA_SERVICE = SERVICE_UUID;
    public static final UUID OTA_CHAR = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The lower-case aliases share the objects above, so == and equals give the same result
     * against either name.
     */
    public static final UUID commServiceUuid = COMM_SERVICE;
    public static final UUID commCharUuid = COMM_CHAR;
    public static final UUID notifyServiceUuid = NOTIFY_SERVICE;
    public static final UUID notifyCharUuid = NOTIFY_CHAR;
    public static final UUID dataServiceUuid = DATA_SERVICE;
    public static final UUID dataCharUuid = DATA_CHAR;
    public static final UUID otaServiceUuid = OTA_SERVICE;
    public static final UUID otaCharUuid = OTA_CHAR;
}
