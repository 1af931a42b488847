/* Stand-in for the Tuya BLE SDK's data-point record (not served): the device's data points by id. */
package com.tuya.sdk.ble.core.bean;

import com.alibaba.fastjson.JSONObject;

public class BLEDpResponseBean extends JSONObject {
}
