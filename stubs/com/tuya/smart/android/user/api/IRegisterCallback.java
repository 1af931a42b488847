// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; served by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface IRegisterCallback {
    void onSuccess(User user);

    void onError(String errorCode, String errorMsg);
}
