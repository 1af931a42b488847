package com.tuya.sdk.bluetooth;

/** The answer to one BLE operation: a value, or an error code and message. */
public interface ActionResponse<T> {
    void onSuccess(T result);

    void onError(int code, String msg);

    /** The protocol delegates' name for an error. */
    default void onFailure(int code, String msg) {
        onError(code, msg);
    }

    /** The v4 delegate's name for an error. */
    default void onFail(int code, String msg) {
        onError(code, msg);
    }
}
