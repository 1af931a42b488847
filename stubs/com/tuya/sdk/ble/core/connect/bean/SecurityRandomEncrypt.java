/* Stand-in for the Tuya BLE SDK's cloud answer to a device random (not served): the random encrypted by the cloud. */
package com.tuya.sdk.ble.core.connect.bean;

public class SecurityRandomEncrypt {
    private String encryptedVal;

    public String getEncryptedVal() { return encryptedVal; }
    public void setEncryptedVal(String encryptedVal) { this.encryptedVal = encryptedVal; }
}
