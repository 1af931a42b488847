package com.tuya.sdk.bluetooth;

/** A mesh request: its request code, timeout, the default and current action codes, the key it is sent with, and its payload. */
public class BaseRequest {
    public final int requestCode;
    public final int timeoutMs;
    public final int defaultActionCode;
    public final int actionCode;
    public final Object tag;
    public byte[] key;
    public byte[] derivedKey;

    public BaseRequest(int requestCode, int timeoutMs, int defaultActionCode, int actionCode, Object tag) {
        this.requestCode = requestCode;
        this.timeoutMs = timeoutMs;
        this.defaultActionCode = defaultActionCode;
        this.actionCode = actionCode;
        this.tag = tag;
    }

    public int getActionCode() {
        return actionCode;
    }

    public int getCommandType() {
        return actionCode;
    }

    public byte[] getPayload() {
        return buildPayload();
    }

    public byte[] buildPayload() {
        return new byte[0];
    }
}
