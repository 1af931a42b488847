/* Stand-in for the Tuya BLE SDK's timed data-point report (not served): type, subtype, the report's time and its dps. */
package com.tuya.sdk.ble.core.bean;

public class TimeDpResponseBean {
    public int type;
    public int subType;
    public int dpTime;
    public BLEDpResponseBean dpResponseBean;
}
