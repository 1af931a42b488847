package com.tuya.sdk.bluetooth;

/** The shared GATT client under the name some callers use: {@link BleClientManager}. */
public final class BluetoothClientProvider {
    private BluetoothClientProvider() {
    }

    public static BleClientManager getInstance() {
        return BleClientManager.getInstance();
    }
}
