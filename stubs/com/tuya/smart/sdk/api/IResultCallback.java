// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; served by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
