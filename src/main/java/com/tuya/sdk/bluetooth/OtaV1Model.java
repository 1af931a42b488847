package com.tuya.sdk.bluetooth;

import java.nio.ByteBuffer;

/** A firmware cut into numbered pieces for an upgrade: sequence (2 bytes), length (1), bytes. */
public class OtaV1Model {
    public static final int PIECE = 16;
    private final byte[] firmware;
    private int offset;
    private int sequence;

    public OtaV1Model(byte[] firmware) {
        this.firmware = firmware;
    }

    public int getPercent() {
        return firmware.length == 0 ? 100 : offset * 100 / firmware.length;
    }

    /** The next piece, or null when all were taken. */
    public byte[] getPacket() {
        if (offset >= firmware.length) {
            return null;
        }
        int len = Math.min(PIECE, firmware.length - offset);
        byte[] p = ByteBuffer.allocate(3 + len).putShort((short) sequence).put((byte) len)
                .put(firmware, offset, len).array();
        offset += len;
        sequence++;
        return p;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return firmware.length;
    }

    public int getSequence() {
        return sequence;
    }

    /** CRC-32 of the whole firmware, for the closing command. */
    public int getCrc() {
        return CrcUtils.calcCrc(firmware);
    }

    public int getLength() {
        return firmware.length;
    }

    /** The number of pieces sent (the closing command's count). */
    public int getVersion() {
        return sequence;
    }
}
