package com.tuya.sdk.bluetooth;

/** How a controller talks to its device: the keys it uses, the link, and answers to what the device asked of the cloud. */
public interface ProtocolDelegate {
    void setSecurityRawKey(String key);

    void setSecurityRawKey(String key, String sessionKey, String deviceKey);

    boolean needCloudAuthKey();

    void disconnectBleConnectAction();

    void onBusinessResult(BusinessResult result, Object extra);

    /** Sends the firmware in param.data to the device. */
    void otaDevice(OtaParam param, OtaActionResponse response);
}
