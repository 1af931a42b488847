package com.tuya.sdk.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * A BLE device for the tests, through Robolectric's Bluetooth shadows: at an address it answers a
 * GATT connection and offers one service with a write and a notify characteristic.
 */
class StandInBleDevice {
    final String mac;
    final UUID service;
    final UUID write;
    final UUID notify;
    BluetoothGatt gatt;

    StandInBleDevice(String mac, UUID service, UUID write, UUID notify) {
        this.mac = mac;
        this.service = service;
        this.write = write;
        this.notify = notify;
    }

    /** Switches the device on: the next GATT connection to it connects and finds its service. */
    StandInBleDevice powerOn() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            s.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            s.addCharacteristic(new BluetoothGattCharacteristic(notify,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(g).addDiscoverableService(s);
            shadowOf(g).notifyConnection(mac);
        });
        return this;
    }

    /** The link drops, as when the device goes out of range. */
    void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }
}
