package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.WiFiDevInfo;
import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.android.ble.api.BleWiFiDeviceBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/** A device's Wi-Fi report into the record the app gets, and updates of a controller's record. */
public class WiFiDevInfoConverter {
    public static void convert(WiFiDevInfo info, BleWiFiDeviceBean bean) {
        bean.putAll(info);
    }

    public static void convert(com.tuya.sdk.ble.core.packet.bean.WiFiDevInfoRep rep, WiFiDevInfo info) {
        info.putAll(rep.info);
    }

    /** Copies the named fields of the update into the bean; all of them when no names are given. */
    public static void update(ControllerBean bean, ControllerBean update, List<String> fields) {
        for (Field f : ControllerBean.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || (fields != null && !fields.contains(f.getName()))) {
                continue;
            }
            try {
                f.set(bean, f.get(update));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a parameter holds a whole number. */
    public static boolean isValid(Object value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
