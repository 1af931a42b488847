/* Stand-in for the Tuya SDK's network settings (not served): the log switches the cloud hands out, one bit each. */
package com.tuya.smart.android.network;

public class TuyaSmartNetWork {
    public static volatile long logSwitches;

    public static boolean getLogSwitch(int index) {
        return (logSwitches >> index & 1) != 0;
    }
}
