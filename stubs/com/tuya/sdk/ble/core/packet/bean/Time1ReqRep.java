/* Stand-in for the Tuya BLE SDK's Time1ReqRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class Time1ReqRep extends Reps {
}
