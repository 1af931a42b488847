/* Stand-in for the Tuya BLE SDK's cloud registration answer (not served): the new device id. */
package com.tuya.sdk.ble.core.bean;

public class BLERegisterBean {
    private String devId;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
}
