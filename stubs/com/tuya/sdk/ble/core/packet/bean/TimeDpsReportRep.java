/* Stand-in for the Tuya BLE SDK's timed data-point report of a v4 device (not served): a report with the time the values were taken. */
package com.tuya.sdk.ble.core.packet.bean;

public class TimeDpsReportRep extends DpsReportRep {
    public int dpTime;
}
