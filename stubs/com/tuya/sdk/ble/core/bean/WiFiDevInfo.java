/* Stand-in for the Tuya BLE SDK's Wi-Fi info of a device (not served): what the device reported, kept as it came. */
package com.tuya.sdk.ble.core.bean;

import com.alibaba.fastjson.JSONObject;

public class WiFiDevInfo extends JSONObject {
}
