package com.tuya.sdk.bluetooth;

import java.util.UUID;

public interface DataChannelTransport {
    boolean sendFrame(UUID service, UUID characteristic, byte[] value);

    boolean receiveFrame(UUID service, UUID characteristic, byte[] value);

    void close();
}
