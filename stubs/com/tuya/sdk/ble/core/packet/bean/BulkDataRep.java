/* Stand-in for the Tuya BLE SDK's one packet of a large transfer: bulk, packet index, bytes (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class BulkDataRep extends Reps {
    public int bulkIndex;
    public int pkgIndex;
    public byte[] pkgValue;
}
