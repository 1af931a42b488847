package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.smart.android.network.Business;

import java.util.Collections;

/** The cloud call that gives an unconfigured device's auth key and random. */
public class AuthKeyBusiness extends Business {
    public void getAuthKey(String uuid, ResultListener<AuthKeyBean> l) {
        asyncRequest("ble.device.authkey", Collections.singletonMap("uuid", uuid), AuthKeyBean.class, l);
    }
}
