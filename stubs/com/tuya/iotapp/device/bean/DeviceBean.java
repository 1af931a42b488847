/*
 * Stand-in for the Tuya IoT App SDK (not served): a device's info, read from its
 * specification file by TYDeviceManager.
 */
package com.tuya.iotapp.device.bean;

public class DeviceBean {
    public String id;
    public String name;
    public String category;
    public String productId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getProductId() {
        return productId;
    }
}
