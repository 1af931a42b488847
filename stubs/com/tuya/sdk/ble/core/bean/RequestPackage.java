/* Stand-in for the Tuya BLE SDK's request package (not served): one piece of a command, as the frame codec cut it. */
package com.tuya.sdk.ble.core.bean;

public class RequestPackage {
    public final byte[] data;

    public RequestPackage(byte[] data) {
        this.data = data;
    }
}
