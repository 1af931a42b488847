// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; served by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.android.user.api;

public interface ICheckAccountCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
