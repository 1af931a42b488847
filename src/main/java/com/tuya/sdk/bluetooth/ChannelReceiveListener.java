package com.tuya.sdk.bluetooth;

/** What a controller's channel received, or why it failed. */
public interface ChannelReceiveListener {
    void onSuccess(Object data);

    void onError(int code, String msg);
}
