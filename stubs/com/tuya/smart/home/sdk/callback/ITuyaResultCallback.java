// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; served by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.callback;

public interface ITuyaResultCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMsg);
}
