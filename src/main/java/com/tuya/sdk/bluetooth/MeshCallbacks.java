package com.tuya.sdk.bluetooth;

/** Callbacks of the mesh pieces ({@link MeshDeviceScanner}). */
public class MeshCallbacks {
    public interface MeshOperationCallback {
    }
}
