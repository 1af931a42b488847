/* Stand-in for the Tuya BLE SDK's cloud activation answer (not served): the device's keys, or an error with the device it concerns. */
package com.tuya.sdk.ble.core.bean;

public class BLEActiveBean {
    private String devId;
    private String localKey;
    private String beaconKey;
    private String errorCode;
    private String errorMsg;
    private String iconUrl;
    private String name;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getLocalKey() { return localKey; }
    public void setLocalKey(String localKey) { this.localKey = localKey; }
    public String getBeaconKey() { return beaconKey; }
    public void setBeaconKey(String beaconKey) { this.beaconKey = beaconKey; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
