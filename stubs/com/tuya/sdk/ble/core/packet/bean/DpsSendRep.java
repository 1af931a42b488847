/* Stand-in for the Tuya BLE SDK's DpsSendRep answer (not served): whether the device did it. */
package com.tuya.sdk.ble.core.packet.bean;

public class DpsSendRep extends Reps {
    public boolean status;
}
