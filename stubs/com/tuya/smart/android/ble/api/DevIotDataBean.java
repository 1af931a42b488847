/* Stand-in for the Tuya BLE API's IoT data record (not served); the project names it only as a parameter. */
package com.tuya.smart.android.ble.api;

public class DevIotDataBean {
}
