/* Stand-in for the Tuya BLE SDK's device's request to open the data channel: its type (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class BigDataSyncRep extends Reps {
    public int type;
}
