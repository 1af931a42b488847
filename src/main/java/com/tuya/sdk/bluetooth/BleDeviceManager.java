/*
 * Keeps one connect action and at most one write queue per device address, in two shared maps. A
 * disconnect clears both together, whether the caller asks for it or the link reports it.
 * connectBleDevice tears down any earlier link for the address, then starts an action whose
 * success callback subscribes notifications, reports status and settles the MTU before the
 * response hears of success. addRequest sends each request through a per-device queue whose
 * Transport feeds write outcomes back.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.service.exception.BleConnectionException;
import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.ble.connect.api.ConnectResponse;
import com.tuya.smart.android.ble.connect.request.XRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The protocol delegates' links: connects as a {@link ConnectBuilder} describes (service check,
 * then notifications to its delegate, then the MTU it asks for), reports CONNECTED/DISCONNECT to
 * its status listener, and writes each device's requests in order through a {@link RequestQueue}.
 */
public class BleDeviceManager {
    private static final BleDeviceManager INSTANCE = new BleDeviceManager();
    /**
     * Keyed by address; an entry lives from connect until a disconnect or a reported drop.
     */
    private final Map<String, BleConnectAction> links = new HashMap<>();
    /**
     * Created lazily by addRequest and removed and reset by dropQueue, so a reconnect starts with
     * a fresh queue.
     */
    private final Map<String, RequestQueue> queues = new HashMap<>();

    public static BleDeviceManager getInstance() {
        return INSTANCE;
    }

    private static BluetoothClient client() {
        return BleClientManager.getInstance().getClient();
    }

    public int getConnectStatus(String mac) {
        return client().getConnectStatus(mac);
    }

    public void connectBleDevice(ConnectBuilder b, ConnectResponse response) {
        // Clears any earlier action and queue for this address, so the new action is the only one
        // kept for it.
        disconnectBleDevice(b.address);
        BleConnectAction action = new BleConnectAction();
        links.put(b.address, action);
        action.init(new ConnectOptions(b.address, b.timeout, b.autoConnect, b.communication, b.notification),
                new BleActionCallback() {
                    @Override
                    public void onConnectSuccess(String device) {
                        // A subscription is started for every notification pair without waiting;
                        // each result code goes to an empty onResponse.
                        for (ConnectOptions.TuyaUUID n : b.notification) {
                            client().notify(device, n.service, n.character, new BleNotifyResponse() {
                                @Override
                                public void onNotify(String mac, UUID service, UUID character, byte[] value) {
                                    if (b.notifyDelegate != null) {
                                        b.notifyDelegate.onFrameReceived(service, character, value);
                                    }
                                }

                                @Override
                                public void onResponse(int code) {
                                }
                            });
                        }
                        if (b.statusListener != null) {
                            b.statusListener.onStatusChanged(device, "CONNECTED");
                        }
                        // A requested MTU is negotiated before success is reported. If negotiation
                        // fails or returns null, 23, the BLE default ATT MTU, is reported instead;
                        // code 0 with 185 reports 185.
                        if (b.mtu > 0) {
                            client().configMtu(device, b.mtu, (code, mtu) ->
                                    response.onConnectSuccess(device, code == 0 && mtu != null ? mtu : 23));
                        } else {
                            response.onConnectSuccess(device, 23);
                        }
                    }

                    @Override
                    public void notifyError(String device, int errorCode, String errorMsg) {
                        response.onConnectError(errorCode, errorMsg);
                    }

                    @Override
                    public void notifyDisconnected(String device) {
                        // Dropping the action and the queue here lets the next connect or request
                        // start from nothing; the queue is reset as it is dropped.
                        links.remove(device);
                        dropQueue(device);
                        if (b.statusListener != null) {
                            b.statusListener.onStatusChanged(device, "DISCONNECT");
                        }
                    }
                });
        // The callbacks above fire only after the action starts here.
        action.startAction();
    }

    public void disconnectBleDevice(String mac) {
        BleConnectAction action = links.remove(mac);
        if (action != null) {
            action.destroyAction();
        }
        dropQueue(mac);
    }

    public void addRequest(XRequest request) {
        String mac = request.getMac();
        // Any status other than 2 fails the request at once with a BleConnectionException, and no
        // queue is created.
        if (getConnectStatus(mac) != 2) {
            request.deliverError(new BleConnectionException("not connected"));
            return;
        }
        RequestQueue queue = queues.get(mac);
        // The first request for a connected device creates, stores and starts its queue; later
        // requests join that queue.
        if (queue == null) {
            queue = new RequestQueue(new Transport(mac));
            queues.put(mac, queue);
            queue.start();
        }
        queue.enqueue(request);
    }

    private void dropQueue(String mac) {
        RequestQueue queue = queues.remove(mac);
        if (queue != null) {
            queue.reset();
        }
    }

    /** Writes one device's request pieces and hands each write's outcome back to its queue. */
    private final class Transport implements DataChannelTransport {
        private final String mac;

        Transport(String mac) {
            this.mac = mac;
        }

        @Override
        public boolean sendFrame(UUID service, UUID characteristic, byte[] value) {
            // Returns true at once, which only means the write went to the client; the real
            // outcome arrives through written.
            client().writeNoRsp(mac, service, characteristic, value, code -> written(code));
            return true;
        }

        @Override
        public boolean writeFrame(UUID service, UUID characteristic, byte[] value) {
            client().write(mac, service, characteristic, value, code -> written(code));
            return true;
        }

        /**
         * Looks the queue up when the result arrives, so the result is ignored if the device was
         * dropped meanwhile. Code 0 counts as success and any other code as failure.
         */
        private void written(int code) {
            RequestQueue queue = queues.get(mac);
            if (queue != null) {
                queue.onWriteResult(code == 0);
            }
        }

        @Override
        public void close() {
            // Closing the transport removes and resets its own device's queue, the same path a
            // disconnect takes.
            dropQueue(mac);
        }
    }
}
