/* Stand-in for the Tuya BLE SDK's transparent data from a device (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class DataTransferRep extends Reps {
    public byte[] value;
}
