package com.tuya.sdk.bluetooth;

import java.util.UUID;

public interface DataChannelTransport {
    /** Writes the frame without a write response. */
    boolean sendFrame(UUID service, UUID characteristic, byte[] value);

    /** Writes the frame with a write response. */
    boolean writeFrame(UUID service, UUID characteristic, byte[] value);

    void close();
}
