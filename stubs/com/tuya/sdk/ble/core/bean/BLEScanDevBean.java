/* Stand-in for the Tuya BLE SDK's scanned-device record (not served): address, product, uuid, advertising data (hex), protocol version. */
package com.tuya.sdk.ble.core.bean;

public class BLEScanDevBean {
    public String mac;
    public String productId;
    public String devUuId;
    public String scanRecord;
    public int protocolVersion;
}
