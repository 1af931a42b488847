/*
 * Stand-in for the Tuya IoT App SDK (not served): one data point of an instruction set:
 * code, name, type (bool, enum, value, string, bitmap) and its values as JSON (range,
 * min/max/step/scale/unit, maxlen).
 */
package com.tuya.iotapp.device.bean;

public class StandardCommandBean {
    public String code;
    public String name;
    public String type;
    public String values;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValues() {
        return values;
    }
}
