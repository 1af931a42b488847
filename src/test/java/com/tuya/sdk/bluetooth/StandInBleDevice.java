package com.tuya.sdk.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * A BLE device for the tests, through Robolectric's Bluetooth shadows: at an address it answers a
 * GATT connection and offers one service with a write and a notify characteristic. What the app
 * writes goes to {@link #onWrite}; {@link #notifyApp} sends the app a notification.
 */
class StandInBleDevice {
    final String mac;
    final UUID service;
    final UUID write;
    final UUID notify;
    BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyChar;
    private BluetoothGattCallback app;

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
            ShadowBluetoothGatt shadow = shadowOf(g);
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Forward());
            BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            s.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notifyChar = new BluetoothGattCharacteristic(notify,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            s.addCharacteristic(notifyChar);
            shadow.allowCharacteristicNotification(notifyChar);
            shadow.addDiscoverableService(s);
            shadow.notifyConnection(mac);
        });
        return this;
    }

    /** The link drops, as when the device goes out of range. */
    void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Bytes the app wrote to the write characteristic. */
    void onWrite(byte[] value) {
    }

    void notifyApp(byte[] value) {
        notifyChar.setValue(value);
        app.onCharacteristicChanged(gatt, notifyChar, value);
    }

    /** Passes the GATT events on to the app, and the app's writes to the device. */
    private final class Forward extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(write)) {
                onWrite(c.getValue().clone());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
