/* Stand-in for the Tuya BLE SDK's cloud certificate answer (not served): its public key and the CA's signature of it. */
package com.tuya.sdk.ble.core.connect.bean;

public class SecurityServerCert {
    private String publicKey;
    private String caSignature;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getCaSignature() { return caSignature; }
    public void setCaSignature(String caSignature) { this.caSignature = caSignature; }
}
