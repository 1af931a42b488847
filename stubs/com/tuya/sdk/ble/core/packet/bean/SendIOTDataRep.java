/* Stand-in for the Tuya BLE SDK's SendIOTDataRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SendIOTDataRep extends Reps {
}
