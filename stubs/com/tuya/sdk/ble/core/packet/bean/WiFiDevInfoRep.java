/* Stand-in for the Tuya BLE SDK's Wi-Fi info answer of a device (not served): what it reported, as JSON. */
package com.tuya.sdk.ble.core.packet.bean;

import com.alibaba.fastjson.JSONObject;

public class WiFiDevInfoRep extends Reps {
    public JSONObject info = new JSONObject();
}
