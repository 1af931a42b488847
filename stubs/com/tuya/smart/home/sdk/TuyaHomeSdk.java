// Stand-in for the Tuya home SDK (not served): the entry point kikit calls; the work is done by the in-memory
// cloud TuyaCloud.
package com.tuya.smart.home.sdk;

import android.app.Application;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

public final class TuyaHomeSdk {
    private TuyaHomeSdk() {
    }

    public static void init(Application application) {
        TuyaCloud.context = application;
    }

    /** Told when a call needs a session and none is open. */
    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        TuyaCloud.needLoginListener = listener;
    }

    public static TuyaCloud getUserInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud getHomeManagerInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud getMemberInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud getDeviceShareInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud getDataInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud getActivatorInstance() {
        return TuyaCloud.INSTANCE;
    }

    public static TuyaCloud.HomeInstance newHomeInstance(long homeId) {
        return new TuyaCloud.HomeInstance(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return TuyaCloud.newDevice(devId);
    }
}
