package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Cuts data too long for one command into packets of at most maxSize bytes: packet index
 * (2 bytes), packet count (2), then the piece. The device answers each packet and asks for the
 * next; {@link #nextPacket()} hands them out in order and null after the last.
 */
public class SubpackageHelper {
    private static final int HEADER = 4;
    private final byte[] data;
    private final int pieceSize;
    private int index;

    private SubpackageHelper(byte[] data, int maxSize) {
        this.data = data;
        this.pieceSize = Math.max(1, maxSize - HEADER);
    }

    public byte[] nextPacket() {
        int count = Math.max(1, (data.length + pieceSize - 1) / pieceSize);
        if (index >= count) {
            return null;
        }
        byte[] piece = Arrays.copyOfRange(data, index * pieceSize, Math.min(data.length, (index + 1) * pieceSize));
        byte[] packet = ByteBuffer.allocate(HEADER + piece.length).putShort((short) index).putShort((short) count)
                .put(piece).array();
        index++;
        return packet;
    }

    public static class Builder {
        private int maxSize;
        private byte[] data = new byte[0];

        public Builder maxSize(int maxSize) { this.maxSize = maxSize; return this; }
        public Builder data(byte[] data) { this.data = data; return this; }
        /** The parameters as JSON text. */
        public Builder params(Map<String, Object> params) {
            return data(JSON.toJSONString(params).getBytes(StandardCharsets.UTF_8));
        }

        public SubpackageHelper build() {
            return new SubpackageHelper(data, maxSize);
        }
    }
}
