/*
 * Declares the calls for a device configuration run: startConfig overloads taking three strings
 * with a Context and an optional hardware config listener, plus stopConfig and ackUpdate.
 */
package com.tuya.smart.config;

import android.content.Context;

import com.tuya.smart.interior.hardware.IDeviceHardwareConfigListener;

public interface ITuyaAPConfig {
    void startConfig(Context context, String str, String str2, String str3);

    void startConfig(Context context, String str, String str2, String str3, IDeviceHardwareConfigListener iDeviceHardwareConfigListener);

    @Deprecated
    void startConfig(String str, String str2, String str3);

    void stopConfig();

    void ackUpdate(String str);
}
