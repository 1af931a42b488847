package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.DataParseBean;

import java.util.ArrayList;
import java.util.List;

/** The device a history channel belongs to, and the records whose upload failed (kept for the next try). */
public class DeviceIdStore {
    private String deviceId;
    private final List<DataParseBean.BatchDps> unsent = new ArrayList<>();

    public synchronized void storeDeviceId(String uuid, String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void restoreBatch(List<DataParseBean.BatchDps> batch) {
        unsent.addAll(batch);
    }
}
