// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.List;

public class ShareReceivedUserDetailBean {
    private final List<DeviceBean> devices;

    public ShareReceivedUserDetailBean(List<DeviceBean> devices) {
        this.devices = devices;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }
}
