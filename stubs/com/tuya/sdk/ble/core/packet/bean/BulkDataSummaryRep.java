/* Stand-in for the Tuya BLE SDK's bulk summary of a large transfer (not served): which bulk, its length, packet count and CRC-16. */
package com.tuya.sdk.ble.core.packet.bean;

public class BulkDataSummaryRep extends Reps {
    public short bulkIndex;
    public int bulkLen;
    public int pkgNum;
    public byte[] crc16;
}
