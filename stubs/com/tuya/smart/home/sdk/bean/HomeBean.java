// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.List;

public class HomeBean {
    private final long homeId;
    private final String name;
    private final boolean admin;
    private final List<DeviceBean> deviceList;

    public HomeBean(long homeId, String name, boolean admin, List<DeviceBean> deviceList) {
        this.homeId = homeId;
        this.name = name;
        this.admin = admin;
        this.deviceList = deviceList;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    /** Whether the logged-in user owns the home. */
    public boolean isAdmin() {
        return admin;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }
}
