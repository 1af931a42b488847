package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.ble.connect.request.XResponse;

/** The outcome of a request nobody waits for, logged under the sender's tag. */
public class RequestTag implements XResponse {
    private final String tag;

    public RequestTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCommandSuccess() {
        L.d(tag, "request written");
    }

    @Override
    public void onError(Exception e) {
        L.e(tag, "request failed: " + e.getMessage());
    }
}
