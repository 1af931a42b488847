/* Stand-in for the Tuya BLE SDK's summary of a whole large transfer (not served): its type, number of bulks, CRC-32, and whether its records are parsed. */
package com.tuya.sdk.ble.core.packet.bean;

public class BigDataSummaryRep extends Reps {
    public int bulkNum;
    public int type;
    public int totalPkgCRC32;
    public boolean needParseData;
}
