/* Stand-in for the Tuya BLE SDK's data-point report of a v4 device: ack fields and the data points (not served). */
package com.tuya.sdk.ble.core.packet.bean;

public class DpsReportRep extends Reps {
    public int version;
    public int sn;
    public int b_type;
    public int flag;
    public int type;
    public boolean needAck;
    public com.tuya.sdk.ble.core.bean.BLEDpResponseBean bleDpResponseBean;
}
