/* Stand-in for the Tuya BLE SDK's Time2ReqRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class Time2ReqRep extends Reps {
}
