/*
 * Builds a P1 command request. The builder fills a CommandPacket builder field by field; on build
 * it stamps a fresh sequence number and wraps the encoded frame and its response in an XRequest.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.connect.request.XRequest;
import com.tuya.smart.android.ble.connect.request.XResponse;

import java.util.concurrent.atomic.AtomicInteger;

/** A P1 secured command: a {@link CommandPacket} frame with the session's next sequence number. */
public class RequestPacket extends XRequest {
    /**
     * Static, so one counter serves every request in the process. incrementAndGet numbers the
     * first frame 1 and keeps concurrent builds from sharing a number.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private RequestPacket(byte[] frame, XResponse response) {
        super(frame, response);
    }

    public static class Builder {
        private final CommandPacket.Builder frame = new CommandPacket.Builder();
        private XResponse response;

        public Builder setCmd(int cmd) { frame.setCode(cmd); return this; }
        public Builder setData(byte[] data) { frame.setData(data); return this; }
        public Builder setLength(int length) { frame.setDataLength(length); return this; }
        public Builder setRandom(byte[] random) { frame.setRandom(random); return this; }
        public Builder setKey(byte[] key) { frame.setSecretKey(key); return this; }
        public Builder setKeyType(int keyType) { frame.setKeyType(keyType); return this; }
        public Builder setResponse(XResponse response) { this.response = response; return this; }

        public RequestPacket build() {
            // Calling build twice on one builder yields two frames with consecutive sequence
            // numbers.
            return new RequestPacket(frame.setSequence(SEQUENCE.incrementAndGet()).build().getData(), response);
        }
    }
}
