/* Stand-in for the Tuya BLE SDK's IoT data request of a device (not served): sub command, type, largest packet and data. */
package com.tuya.sdk.ble.core.packet.bean;

import com.tuya.smart.android.ble.api.DevIotDataBean;

public class IOTDataGetRep extends Reps {
    public int sub_cmd;
    public int type;
    public int packetMaxSize;
    public byte[] data;

    /** The request as the app's IoT channel record. */
    public DevIotDataBean exchange() {
        DevIotDataBean bean = new DevIotDataBean(sub_cmd, type, data);
        bean.setPacketMaxSize(packetMaxSize);
        return bean;
    }
}
