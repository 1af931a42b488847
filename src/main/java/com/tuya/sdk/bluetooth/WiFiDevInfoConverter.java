package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.smart.android.ble.api.BleWiFiDeviceBean;

/** A device's Wi-Fi report into the record the app gets. */
public class WiFiDevInfoConverter {
    public static void convert(WiFiDevInfo info, BleWiFiDeviceBean bean) {
        bean.putAll(info);
    }

    public static void convert(com.tuya.sdk.ble.core.packet.bean.WiFiDevInfoRep rep, WiFiDevInfo info) {
        info.putAll(rep.info);
    }
}
