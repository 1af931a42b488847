/*
 * Stand-in for the Tuya IoT App SDK (not served): a data point's code and value, as reported
 * and as sent.
 */
package com.tuya.iotapp.device.bean;

public class DeviceStatusBean {
    private final String code;
    private final Object value;

    public DeviceStatusBean(String code, Object value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public Object getValue() {
        return value;
    }
}
