/* Stand-in for the Tuya BLE API's GATT write request (not served): the bytes, where they go, and who hears the outcome. */
package com.tuya.smart.android.ble.connect.request;

import java.util.UUID;

/**
 * Carries the bytes to write and their target settings; both deliver methods pass the outcome to
 * the constructor's response, skipping it when null.
 */
public class XRequest {
    private final byte[] data;
    private final XResponse response;
    private UUID serviceUuid;
    private UUID characterUuid;
    private String mac;
    private boolean writeNoRsp;

    public XRequest(byte[] data, XResponse response) {
        this.data = data;
        this.response = response;
    }

    public byte[] getData() { return data; }
    public UUID getServiceUuid() { return serviceUuid; }
    public void setServiceUuid(UUID uuid) { serviceUuid = uuid; }
    public UUID getCharacterUuid() { return characterUuid; }
    public void setCharacterUuid(UUID uuid) { characterUuid = uuid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public boolean isWriteNoRsp() { return writeNoRsp; }
    public void setWriteNoRsp(boolean writeNoRsp) { this.writeNoRsp = writeNoRsp; }

    public void deliverSuccess() {
        if (response != null) response.onCommandSuccess();
    }

    public void deliverError(Exception e) {
        if (response != null) response.onError(e);
    }
}
