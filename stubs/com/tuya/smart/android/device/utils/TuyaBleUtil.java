/* Stand-in for the Tuya SDK's BLE helper (not served): a device's capability flags, a hex number, bit by bit. */
package com.tuya.smart.android.device.utils;

public class TuyaBleUtil {
    public static boolean parseBleDeviceCapability(String capability, int bit) {
        if (capability == null || capability.isEmpty()) {
            return false;
        }
        try {
            return (Long.parseLong(capability, 16) >> bit & 1) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
