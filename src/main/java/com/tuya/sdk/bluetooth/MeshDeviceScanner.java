/*
 * Contract for a mesh client that reports its status, starts and stops a device search, and
 * connects, pairs or disconnects devices, with results reported through a MeshOperationCallback.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.blemesh.bean.MeshClientStatusEnum;
import com.tuya.smart.sdk.bean.BlueMeshBean;

public interface MeshDeviceScanner {
    public MeshClientStatusEnum getStatus();

    public void startSearch();

    public void stopSearch();

    public void connectDevice(BlueMeshBean blueMeshBean, long usTimeout, MeshCallbacks.MeshOperationCallback meshOperationCallback);

    public void disconnectAll();

    public void pairDevice(BlueMeshBean blueMeshBean, MeshCallbacks.MeshOperationCallback meshOperationCallback);
}
