/* Stand-in for the Tuya home SDK's device business properties (not served): the BLE capability flags. */
package com.tuya.smart.home.sdk.bean;

public class DeviceBizPropBean {
    private String bluetoothCapability;

    public String getBluetoothCapability() { return bluetoothCapability; }
    public void setBluetoothCapability(String bluetoothCapability) { this.bluetoothCapability = bluetoothCapability; }
}
