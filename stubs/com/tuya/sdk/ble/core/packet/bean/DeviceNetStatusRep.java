/* Stand-in for the Tuya BLE SDK's DeviceNetStatusRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class DeviceNetStatusRep extends Reps {
}
