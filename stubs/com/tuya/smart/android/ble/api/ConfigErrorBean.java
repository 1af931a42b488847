/* Stand-in for the Tuya BLE API's activation error record (not served). */
package com.tuya.smart.android.ble.api;

public class ConfigErrorBean {
    public String devId;
    public String errorCode;
    public String errorMsg;
    public String iconUrl;
    public String name;
}
