// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** One live bean per device: the cloud keeps its dps current. */
public class DeviceBean {
    /** Public as the BLE controllers read it (com.tuya.sdk.bluetooth). */
    public final String devId;
    private final String productId;
    private final String timezoneId;
    private final Map<String, Object> meta = new LinkedHashMap<>();
    private String uuid;
    private final Map<String, Object> dps = new LinkedHashMap<>();
    /** Public as the BLE controllers read it (com.tuya.sdk.bluetooth). */
    public String name;
    /** The device's local key, as a BLE controller reads it after provisioning (com.tuya.sdk.bluetooth). */
    public String localKey;
    private com.tuya.smart.home.sdk.bean.DeviceBizPropBean deviceBizPropBean;

    public DeviceBean(String devId, String name, String productId, String timezoneId) {
        this.devId = devId;
        this.name = name;
        this.productId = productId;
        this.timezoneId = timezoneId;
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    /** The simulated devices are always reachable through the cloud. */
    public Boolean getIsOnline() {
        return true;
    }

    /** Never on the phone's LAN: the simulated devices live in the cloud. */
    public Boolean getIsLocalOnline() {
        return false;
    }

    public com.tuya.smart.home.sdk.bean.DeviceBizPropBean getDeviceBizPropBean() {
        return deviceBizPropBean;
    }

    public void setDeviceBizPropBean(com.tuya.smart.home.sdk.bean.DeviceBizPropBean deviceBizPropBean) {
        this.deviceBizPropBean = deviceBizPropBean;
    }

    /** What the cloud keeps about the device besides its dps (e.g. "beaconData"). */
    public Map<String, Object> getMeta() {
        return meta;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
