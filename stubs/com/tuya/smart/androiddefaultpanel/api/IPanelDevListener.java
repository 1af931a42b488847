/*
 * Stand-in for the Tuya default-panel API (not served): data-point updates of the shown device.
 */
package com.tuya.smart.androiddefaultpanel.api;

public interface IPanelDevListener {
    void onDpUpdate(String devId, String dps);
}
