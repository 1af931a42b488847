/*
 * Receives search events: start, each device found, and cancellation.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public interface SearchCallback {
    void onSearchStarted();

    void onDeviceFound(SearchDeviceBean bean);

    void onSearchCanceled();
}
