/*
 * Request that carries a raw byte payload and passes fixed codes, a retry value and COMMAND_TYPE
 * to BaseRequest at construction.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.sigmesh.util.SecureUtils;

/**
 * 请求设置灯光模式
 */
public class LightModeSetRequest extends BaseRequest {

    public static final String ACTION_NAME = "LightModeSetAction";
    /**
     * Static and not final, so assigning it changes the value read by every later instance.
     */
    public static int DEFAULT_TIMEOUT = 201;
    public static final int TIMEOUT_MS = 2000;
    public static int COMMAND_TYPE = 205;

    public byte[] payload = null;


    public LightModeSetRequest(byte[] payload) {
        // Passes DEFAULT_TIMEOUT (201) as the retry argument of the two-argument constructor.
        this(payload, DEFAULT_TIMEOUT);
    }

    @Override
    public int getCommandType() {
        return COMMAND_TYPE;
    }

    @Override
    public byte[] getPayload() {
        // Sets derivedKey from key on every call; a null payload yields an empty array, never
        // null.
        derivedKey = SecureUtils.deriveKey(key);
        return payload == null ? new byte[0] : payload;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public LightModeSetRequest(byte[] payload, int retry) {
        super(131072004, 2000, retry, COMMAND_TYPE, null);
        this.payload = payload;
    }

}
