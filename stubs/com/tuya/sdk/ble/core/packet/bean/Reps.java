/* Stand-in for the Tuya BLE SDK's device answer (not served): its status, 0 for success, and its raw data. */
package com.tuya.sdk.ble.core.packet.bean;

public class Reps {
    public int status;
    public byte[] raw;

    public boolean success() {
        return status == 0;
    }
}
