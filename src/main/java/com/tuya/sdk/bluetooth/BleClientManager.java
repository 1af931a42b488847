package com.tuya.sdk.bluetooth;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.smart.sdk.TuyaBaseSdk;

/** The one GATT client of the BLE stack, made on first use for the SDK's application. */
public class BleClientManager {
    private static final BleClientManager INSTANCE = new BleClientManager();
    private BluetoothClient client;

    public static BleClientManager getInstance() {
        return INSTANCE;
    }

    public synchronized BluetoothClient getClient() {
        if (client == null) {
            client = new BluetoothClient(TuyaBaseSdk.getApplication());
        }
        return client;
    }

    /** The client's data operations (writes) go through the same client. */
    public BluetoothClient getBleOperation() {
        return getClient();
    }
}
