/* Stand-in for the Tuya BLE SDK's device request (not served): command type and subtype. */
package com.tuya.sdk.ble.core.bean;

public class ExtTypeResponseBean {
    public int type;
    public int subType;
}
