/* Stand-in for the Tuya BLE SDK's parsed device frame (not served): command code, sequence and answer. */
package com.tuya.sdk.ble.core.packet.bean;

public class Ret {
    public int code;
    public int sn;
    public Reps reps;

    @Override
    public String toString() {
        return "Ret{code=" + code + ", sn=" + sn + ", status=" + (reps == null ? null : reps.status) + "}";
    }
}
