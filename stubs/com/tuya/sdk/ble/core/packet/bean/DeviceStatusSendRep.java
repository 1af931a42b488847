/* Stand-in for the Tuya BLE SDK's DeviceStatusSendRep answer (not served): whether the device did it. */
package com.tuya.sdk.ble.core.packet.bean;

public class DeviceStatusSendRep extends Reps {
    public boolean status;
}
