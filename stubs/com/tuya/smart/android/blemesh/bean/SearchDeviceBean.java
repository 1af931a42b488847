/* Stand-in for the Tuya mesh SDK's found-device record (not served): what a scan result says about a device. */
package com.tuya.smart.android.blemesh.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Holds scan-result fields only: each setter stores its argument unchanged and each getter returns
 * it, with no checks or copies.
 */
public class SearchDeviceBean {
    private int type;
    private BluetoothDevice device;
    private String macAdress;
    private byte[] scanRecord;
    private int rssi;
    private String meshName;
    private byte[] productId;
    private String category;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public BluetoothDevice getDevice() { return device; }
    public void setDevice(BluetoothDevice device) { this.device = device; }
    public String getMacAdress() { return macAdress; }
    public void setMacAdress(String macAdress) { this.macAdress = macAdress; }
    public byte[] getScanRecord() { return scanRecord; }
    public void setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public String getMeshName() { return meshName; }
    public void setMeshName(String meshName) { this.meshName = meshName; }
    public byte[] getProductId() { return productId; }
    public void setProductId(byte[] productId) { this.productId = productId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
}
