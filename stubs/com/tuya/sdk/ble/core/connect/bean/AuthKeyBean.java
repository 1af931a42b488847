/* Stand-in for the Tuya BLE SDK's cloud auth-key answer (not served): the encrypted auth key and random, or an error. */
package com.tuya.sdk.ble.core.connect.bean;

public class AuthKeyBean {
    public String encryptedAuthKey;
    public String random;
    private String devId;
    private String errorCode;
    private String errorMsg;
    private String iconUrl;
    private String name;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
