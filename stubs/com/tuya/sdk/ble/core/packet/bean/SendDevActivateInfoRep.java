/* Stand-in for the Tuya BLE SDK's SendDevActivateInfoRep answer (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class SendDevActivateInfoRep extends Reps {
}
