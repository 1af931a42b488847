/*
 * Wraps device online changes, device dp updates and group dp updates in their event models, tags
 * the device events with from value 1, and posts every model through post onto the bus returned
 * by TuyaSmartSdk.getEventBus().
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.interior.event.DeviceDpsUpdateEventModel;
import com.tuya.smart.interior.event.DeviceOnlineStatusEventModel;
import com.tuya.smart.interior.event.GroupDpsUpdateEventModel;

public class DeviceEventPublisher {


    public static void postOnlineStatus(String devId, boolean isOnline) {
        DeviceOnlineStatusEventModel online = new DeviceOnlineStatusEventModel();
        online.setFrom(1);
        online.setDevId(devId);
        online.setOnline(isOnline);
        post(online);
    }

    public static void postDpsUpdate(String devId, String dps) {
        DeviceDpsUpdateEventModel model = new DeviceDpsUpdateEventModel();
        model.setFrom(1);
        model.setDevId(devId);
        model.setDps(dps);
        post(model);
    }

    public static void postGroupDpsUpdate(long groupId, String dps) {
        // Group events get no from value here, unlike the device events.
        Object model = new GroupDpsUpdateEventModel(dps, groupId);
        post(model);
    }

    public static void post(Object model) {
        TuyaSmartSdk.getEventBus().post(model);
    }
}
