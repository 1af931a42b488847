// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/** Pairing settings. The simulated pairing needs no context, and EZ and AP mode work alike. */
public class ActivatorBuilder {
    private String ssid;
    private String password;
    private String token;
    private ITuyaSmartActivatorListener listener;

    public ActivatorBuilder setContext(Context context) {
        return this;
    }

    public ActivatorBuilder setActivatorModel(ActivatorModelEnum mode) {
        return this;
    }

    public ActivatorBuilder setTimeOut(long timeoutSeconds) {
        return this;
    }

    public ActivatorBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public ActivatorBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public ITuyaSmartActivatorListener getListener() {
        return listener;
    }
}
