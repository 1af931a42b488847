/* Stand-in for the Tuya BLE API's Wi-Fi device record (not served): the device's report plus the keys the app adds. */
package com.tuya.smart.android.ble.api;

import com.alibaba.fastjson.JSONObject;

public class BleWiFiDeviceBean extends JSONObject {
    public String encryptedAuthKey;
    public boolean needBeaconKey;
}
