package com.tuya.sdk.bluetooth;

/** The answer to one BLE operation: a value, or an error code and message. */
public interface ActionResponse<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
