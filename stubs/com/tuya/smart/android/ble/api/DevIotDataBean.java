/* Stand-in for the Tuya BLE API's IoT data record (not served): sub command, type, data and the largest packet the device takes. */
package com.tuya.smart.android.ble.api;

public class DevIotDataBean {
    private final int subCmd;
    private final int type;
    private final byte[] data;
    private int packetMaxSize;

    public DevIotDataBean(int subCmd, int type, byte[] data) {
        this.subCmd = subCmd;
        this.type = type;
        this.data = data;
    }

    public int getSubCmd() { return subCmd; }
    public int getType() { return type; }
    public byte[] getData() { return data; }
    public int getPacketMaxSize() { return packetMaxSize; }
    public void setPacketMaxSize(int packetMaxSize) { this.packetMaxSize = packetMaxSize; }
}
