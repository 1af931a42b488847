/* Stand-in for the Tuya BLE SDK's BigDataClearRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class BigDataClearRep extends Reps {
}
