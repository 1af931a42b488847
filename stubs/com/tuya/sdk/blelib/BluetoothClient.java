/*
 * Stand-in for the Tuya BLE library's GATT client (not served), on android.bluetooth: one link per
 * address; connect retries with per-try timeouts and ends with service discovery; reads, writes,
 * notifications, MTU, priority and RSSI go to the link's BluetoothGatt and their results come back
 * from its callback on the main thread. Result codes: 0 success, -1 failure. Connection status:
 * getConnectStatus gives BluetoothProfile states (2 connected); listeners get 16 connected, 32 lost.
 */
package com.tuya.sdk.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleMtuResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadResponse;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.connect.response.BleUnnotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> listeners = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Link old = links.remove(mac);
        if (old != null) {
            old.close();
        }
        Link link = new Link(mac, options, response);
        links.put(mac, link);
        link.attempt(1);
    }

    public void disconnect(String mac) {
        Link link = links.remove(mac);
        if (link != null) {
            link.close();
        }
    }

    public int getConnectStatus(String mac) {
        Link link = links.get(mac);
        return link == null ? BluetoothProfile.STATE_DISCONNECTED : link.state;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, response);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, response);
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
        if (c == null || !link.gatt.readCharacteristic(c)) {
            post(() -> response.onResponse(-1, null));
            return;
        }
        link.reads.put(character, response);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        setNotify(mac, service, character, true, response, null);
    }

    /** Notifications on a mesh device's characteristic: the same GATT subscription. */
    public void notifyMesh(String mac, UUID service, UUID character, BleNotifyResponse response) {
        notify(mac, service, character, response);
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        setNotify(mac, service, character, false, null, response);
    }

    public void configMtu(String mac, int mtu, BleMtuResponse response) {
        Link link = links.get(mac);
        if (link == null || !link.gatt.requestMtu(mtu)) {
            post(() -> response.onResponse(-1, null));
            return;
        }
        link.mtu = response;
    }

    public boolean requestConnectionPriority(int priority, String mac) {
        Link link = links.get(mac);
        return link != null && link.gatt.requestConnectionPriority(priority);
    }

    public void readRssi(String mac, BleReadRssiResponse response) {
        Link link = links.get(mac);
        if (link == null || !link.gatt.readRemoteRssi()) {
            post(() -> response.onResponse(-1, null));
            return;
        }
        link.rssi = response;
    }

    private void write(String mac, UUID service, UUID character, byte[] value, int type, BleWriteResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
        if (c == null) {
            if (response != null) post(() -> response.onResponse(-1));
            return;
        }
        c.setWriteType(type);
        if (response != null) {
            link.writes.put(character, response);
        }
        if (link.gatt.writeCharacteristic(c, value, type) != BluetoothGatt.GATT_SUCCESS) {
            link.writes.remove(character);
            if (response != null) post(() -> response.onResponse(-1));
        }
    }

    private void setNotify(String mac, UUID service, UUID character, boolean on, BleNotifyResponse notify, BleUnnotifyResponse unnotify) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
        boolean ok = c != null && link.gatt.setCharacteristicNotification(c, on);
        if (ok) {
            if (on) link.notifies.put(character, notify);
            else link.notifies.remove(character);
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            if (d != null) {
                link.gatt.writeDescriptor(d, on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
        int code = ok ? 0 : -1;
        post(() -> {
            if (notify != null) notify.onResponse(code);
            if (unnotify != null) unnotify.onResponse(code);
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void status(String mac, int status) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener l : list) {
                l.onConnectStatusChanged(mac, status);
            }
        }
    }

    private final class Link extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        int tries;
        final Map<UUID, BleWriteResponse> writes = new HashMap<>();
        final Map<UUID, BleReadResponse> reads = new HashMap<>();
        final Map<UUID, BleNotifyResponse> notifies = new HashMap<>();
        BleMtuResponse mtu;
        BleReadRssiResponse rssi;
        private final Runnable timeout = this::retryOrFail;

        Link(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.connectResponse = response;
        }

        void attempt(int n) {
            tries = n;
            state = BluetoothProfile.STATE_CONNECTING;
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                    .connectGatt(context, options.autoConnect, this, BluetoothDevice.TRANSPORT_LE);
            main.postDelayed(timeout, options.timeoutOfTry(n));
        }

        void retryOrFail() {
            gatt.close();
            if (tries <= options.connectRetry) {
                attempt(tries + 1);
            } else {
                state = BluetoothProfile.STATE_DISCONNECTED;
                finishConnect(-1, null);
            }
        }

        void finishConnect(int code, BleGattProfile profile) {
            main.removeCallbacks(timeout);
            BleConnectResponse r = connectResponse;
            connectResponse = null;
            if (r != null) {
                r.onResponse(code, profile);
            }
        }

        void close() {
            main.removeCallbacks(timeout);
            connectResponse = null;
            state = BluetoothProfile.STATE_DISCONNECTED;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            if (state != BluetoothProfile.STATE_CONNECTED) return null;
            BluetoothGattService s = gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    main.removeCallbacks(timeout);
                    main.postDelayed(timeout, options.serviceDiscoverTimeout);
                    if (!g.discoverServices()) retryOrFail();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasUp = state == BluetoothProfile.STATE_CONNECTED;
                    state = BluetoothProfile.STATE_DISCONNECTED;
                    if (connectResponse != null) {
                        main.removeCallbacks(timeout);
                        retryOrFail();
                    } else if (wasUp) {
                        status(mac, STATUS_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (g != gatt || connectResponse == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // A failed service discovery here closes the link and starts a whole new
                    // connect try, which counts against connectRetry; this stub never reads
                    // serviceDiscoverRetry, whereas the library retries discovery on its own
                    // count.
                    retryOrFail();
                    return;
                }
                List<BleGattService> services = new ArrayList<>();
                for (BluetoothGattService s : g.getServices()) {
                    List<BleGattCharacter> chars = new ArrayList<>();
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        chars.add(new BleGattCharacter(c.getUuid()));
                    }
                    services.add(new BleGattService(s.getUuid(), chars));
                }
                state = BluetoothProfile.STATE_CONNECTED;
                status(mac, STATUS_CONNECTED);
                finishConnect(0, new BleGattProfile(services));
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID id = c.getUuid();
            post(() -> {
                BleWriteResponse r = writes.remove(id);
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            UUID id = c.getUuid();
            post(() -> {
                BleReadResponse r = reads.remove(id);
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            UUID service = c.getService() == null ? null : c.getService().getUuid();
            UUID id = c.getUuid();
            byte[] copy = value.clone();
            post(() -> {
                BleNotifyResponse r = notifies.get(id);
                if (r != null) r.onNotify(mac, service, id, copy);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int value, int status) {
            post(() -> {
                BleMtuResponse r = mtu;
                mtu = null;
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            post(() -> {
                BleReadRssiResponse r = rssi;
                rssi = null;
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
            });
        }
    }

}
