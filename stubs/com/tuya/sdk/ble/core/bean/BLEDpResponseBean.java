/* Stand-in for the Tuya BLE SDK's data-point record (not served): the device's data points by id, and the command that carried them. */
package com.tuya.sdk.ble.core.bean;

import com.alibaba.fastjson.JSONObject;

public class BLEDpResponseBean extends JSONObject {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
