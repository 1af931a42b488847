/* Stand-in for the Tuya mesh SDK's activator listener (not served). */
package com.tuya.smart.android.blemesh.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaBlueMeshActivatorListener {
    void onSuccess(String uuid, DeviceBean deviceBean);

    void onError(String uuid, String code, String errorMsg);

    void onFinish();
}
