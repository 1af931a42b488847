/* Stand-in for the Tuya SDK's cloud device record (not served): the device and its business properties. */
package com.tuya.smart.interior.device.bean;

import com.tuya.smart.home.sdk.bean.DeviceBizPropBean;

/**
 * Holds one device record as plain getters and setters. A field that is never set, such as meta or
 * the business properties, stays null.
 */
public class DeviceRespBean {
    private String devId;
    private String name;
    private String productId;
    private String localKey;
    private DeviceBizPropBean deviceBizPropBean;
    private java.util.Map<String, Object> meta;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getLocalKey() { return localKey; }
    public void setLocalKey(String localKey) { this.localKey = localKey; }
    public DeviceBizPropBean getDeviceBizPropBean() { return deviceBizPropBean; }
    public void setDeviceBizPropBean(DeviceBizPropBean b) { this.deviceBizPropBean = b; }
    public java.util.Map<String, Object> getMeta() { return meta; }
    public void setMeta(java.util.Map<String, Object> meta) { this.meta = meta; }
}
