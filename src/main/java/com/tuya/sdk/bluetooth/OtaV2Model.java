package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.OTA2AccessBean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A firmware for a resumable upgrade: the file's description (the device id, size and CRC-32),
 * then pieces of at most the device's maximum from where the device says it stands.
 */
public class OtaV2Model {
    private final byte[] firmware;
    private int index;
    private int maximum = 128;

    public OtaV2Model(byte[] firmware) {
        this.firmware = firmware;
    }

    public void setMaximum(int maximum) {
        if (maximum > 0) {
            this.maximum = maximum;
        }
    }

    public void setIndex(int index) {
        this.index = Math.max(0, Math.min(index, firmware.length));
    }

    public byte[] buildFileInfo(String id) {
        byte[] idBytes = id == null ? new byte[0] : id.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(1 + idBytes.length + 8).put((byte) idBytes.length).put(idBytes)
                .putInt(firmware.length).putInt(CrcUtils.calcCrc(firmware)).array();
    }

    /** Where to go on from: what the device already holds. */
    public int getFileOffset(OTA2AccessBean access) {
        setIndex(access.getOffset());
        return index;
    }

    /** The next piece, or null when the device holds the whole file. */
    public byte[] getFileData() {
        if (index >= firmware.length) {
            return null;
        }
        int end = Math.min(firmware.length, index + maximum);
        byte[] piece = Arrays.copyOfRange(firmware, index, end);
        index = end;
        return piece;
    }

    public int getIndex() {
        return index;
    }

    public int getPercent() {
        return firmware.length == 0 ? 100 : index * 100 / firmware.length;
    }
}
