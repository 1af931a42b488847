/*
 * Receives each DeviceEvent delivered through onEventMainThread to the implementer.
 */
package com.tuya.sdk.bluetooth;

public interface DeviceEventSubscriber {

    public void onEventMainThread(DeviceEvent deviceEvent);

}
