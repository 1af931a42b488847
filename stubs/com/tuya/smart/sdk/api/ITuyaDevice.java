// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; served by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void removeDevice(IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void getDp(String dpId, IResultCallback callback);

    void publishDps(String dps, IResultCallback callback);
}
