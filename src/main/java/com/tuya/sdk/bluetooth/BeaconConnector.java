/*
 * Runs one key exchange at a time. send first calls stop, arms a single timer for the whole
 * exchange, and connects through a BleConnectAction. Notifications are then subscribed, and the
 * request frame is written only once that subscription succeeds. Incoming bytes collect in
 * received until Packet.parse yields a frame, which is offered to the current request's callback.
 * current, received and action are shared by every callback. fail clears them through stop before
 * reporting, so later errors from a dead exchange find no callback.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.smart.android.ble.connect.ConnectOptions;

import java.util.Collections;
import java.util.UUID;

/**
 * Hands a beacon device its key over GATT: connects to the device (its uuid is its address), sends
 * the request as one {@link Packet} of the request's type, and gives each frame the device sends
 * back to the request's callback until the callback takes one (returns true). A failed connection,
 * a failed write or no answer within {@link #TIMEOUT_MS} is an error.
 */
public class BeaconConnector {
    /**
     * Covers connect, subscribe, write and answer together, and is also the connect timeout.
     */
    public static final long TIMEOUT_MS = 15000;

    public interface Callback {
        /**
         * Return true to take the frame and stop the timer. With false the exchange keeps waiting
         * and the timer keeps running.
         */
        boolean onPacket(int type, PacketHeader header);

        void onError(String code, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleConnectAction action;
    private BeaconKeyRequest current;
    private byte[] received = new byte[0];
    /**
     * One runnable instance, so removeCallbacks can cancel exactly this timer.
     */
    private final Runnable timeout = () -> fail("TIMEOUT", "no answer from the device");

    public void send(BeaconKeyRequest request) {
        // Tears down an earlier exchange without telling its callback.
        stop();
        current = request;
        received = new byte[0];
        handler.postDelayed(timeout, TIMEOUT_MS);
        action = new BleConnectAction();
        action.init(new ConnectOptions(request.uuid, TIMEOUT_MS, false,
                Collections.singletonList(new ConnectOptions.TuyaUUID(BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID)),
                Collections.singletonList(new ConnectOptions.TuyaUUID(BleUuids.NOTIFY_SERVICE_UUID, BleUuids.NOTIFY_CHARACTER_UUID))),
                new BleActionCallback() {
                    @Override
                    public void onConnectSuccess(String device) {
                        subscribeAndWrite(request);
                    }

                    @Override
                    public void notifyError(String device, int errorCode, String errorMsg) {
                        fail(String.valueOf(errorCode), errorMsg);
                    }

                    @Override
                    public void notifyDisconnected(String device) {
                        // Also fires after an answer was taken, unless cancel or stop ran first,
                        // so callers end with cancel.
                        fail("CONNECT_BREAK", "the device left");
                    }
                });
        action.startAction();
    }

    private void subscribeAndWrite(BeaconKeyRequest request) {
        BleClientManager.getInstance().getClient().notify(request.uuid, BleUuids.NOTIFY_SERVICE_UUID,
                BleUuids.NOTIFY_CHARACTER_UUID, new BleNotifyResponse() {
                    @Override
                    public void onNotify(String mac, UUID service, UUID character, byte[] value) {
                        onBytes(value);
                    }

                    @Override
                    public void onResponse(int code) {
                        // The key is written only after notifications are on, so the answer cannot
                        // arrive unheard.
                        if (code != 0) {
                            fail("NOTIFY_FAILED", "no notifications from the device");
                            return;
                        }
                        byte[] data = request.payload();
                        BleClientManager.getInstance().getClient().write(request.uuid, BleUuids.SERVICE_UUID,
                                BleUuids.CHARACTERISTIC_UUID, new PacketBuilder().setCode(request.type)
                                        .setData(data).setLength(data.length).build().toBytes(),
                                c -> {
                                    if (c != 0) fail("WRITE_FAILED", "the device took no key");
                                });
                    }
                });
    }

    private void onBytes(byte[] value) {
        byte[] all = new byte[received.length + value.length];
        System.arraycopy(received, 0, all, 0, received.length);
        System.arraycopy(value, 0, all, received.length, value.length);
        // One frame is taken per notification, and the buffer then starts empty.
        Packet p = Packet.parse(all);
        if (p == null) {
            received = all;
            return;
        }
        received = new byte[0];
        BeaconKeyRequest r = current;
        // The timer is stopped only when the callback takes the frame.
        if (r != null && r.callback.onPacket(p.code, new PacketHeader(p.data))) {
            handler.removeCallbacks(timeout);
        }
    }

    private void fail(String code, String message) {
        BeaconKeyRequest r = current;
        // stop runs before the callback, so the callback may start a new send.
        stop();
        if (r != null) {
            r.callback.onError(code, message);
        }
    }

    /** Ends the exchange after the device answered. */
    public void cancel() {
        // Unlike fail, this does not call the callback.
        stop();
    }

    /** Abandons the exchange without telling its callback. */
    public void stop() {
        handler.removeCallbacks(timeout);
        current = null;
        if (action != null) {
            action.destroyAction();
            action = null;
        }
    }
}
