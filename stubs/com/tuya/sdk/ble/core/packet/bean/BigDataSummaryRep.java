/* Stand-in for the Tuya BLE SDK's summary of a whole large transfer (not served): its number of bulks. */
package com.tuya.sdk.ble.core.packet.bean;

public class BigDataSummaryRep {
    public int bulkNum;
}
