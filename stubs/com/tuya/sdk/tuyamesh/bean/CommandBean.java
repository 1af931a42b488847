/* Stand-in for the Tuya mesh SDK's GATT command (not served): device, service, characteristic and bytes. */
package com.tuya.sdk.tuyamesh.bean;

import java.util.UUID;

public class CommandBean {
    public String macAddress;
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public byte[] data;
}
