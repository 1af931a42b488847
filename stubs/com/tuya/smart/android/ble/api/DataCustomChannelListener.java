/* Stand-in for the Tuya BLE API's data channel listener with progress (not served). */
package com.tuya.smart.android.ble.api;

import java.util.Map;

public interface DataCustomChannelListener extends DataChannelListener {
    void onProgress(int progress);

    void onDataFinish(Map<String, Object> data);
}
