/*
 * Stand-in for the Tuya default-panel API (not served): a device registered with
 * SDKPanelManager; the panel only keeps it, calling none of its members.
 */
package com.tuya.smart.androiddefaultpanel.api;

public interface IPanelDevice {
}
