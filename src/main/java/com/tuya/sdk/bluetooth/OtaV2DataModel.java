package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.packet.bean.OTAFileRep;

/** An {@link OtaV2Model} under the v4 delegate's names, for one firmware type of one device. */
public class OtaV2DataModel extends OtaV2Model {
    private final int type;

    /** The device's address comes with it; the model needs only the type and the firmware. */
    public OtaV2DataModel(int type, String mac, byte[] firmware) {
        super(firmware);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setMaxLimit(int maxLimit) {
        setMaximum(maxLimit);
    }

    public void setOffset(int offset) {
        setIndex(offset);
    }

    /** Where to go on from: what the device already holds. */
    public int getFileOffset(OTAFileRep rep) {
        setIndex(rep.offset);
        return getIndex();
    }

    public byte[] getNextData() {
        return getFileData();
    }
}
