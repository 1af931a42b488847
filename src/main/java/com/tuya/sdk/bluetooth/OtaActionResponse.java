package com.tuya.sdk.bluetooth;

/** Progress of a firmware transfer to a device. */
public interface OtaActionResponse {
    void onReady(int version);

    void onProgress(int percent);

    void onSuccess(int version);

    void onError(int code, String msg);
}
