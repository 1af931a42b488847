package com.tuya.sdk.bluetooth;

/** Outcome of a message sent over a controller's channel. */
public interface ChannelSendListener {
    void onSuccess();

    void onError(int code, String msg);
}
