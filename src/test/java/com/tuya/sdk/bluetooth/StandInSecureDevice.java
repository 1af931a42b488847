package com.tuya.sdk.bluetooth;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A BLE device for the tests that speaks {@link CommandPacket} frames: it opens what the app writes
 * with the key of the frame's key type, hands each command to {@link #handle}, and answers in
 * frames sealed the same way, in the pieces the link carries.
 */
abstract class StandInSecureDevice extends StandInBleDevice {
    private final PacketReceiver receiver = new PacketReceiver(this::key);

    StandInSecureDevice(String mac) {
        super(mac, BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, BleUuids.NOTIFY_CHARACTER_UUID);
    }

    /** The key of a key type, as the app derives it from what both sides know. */
    abstract byte[] key(int type);

    abstract void handle(int sn, int code, byte[] data);

    @Override
    void onWrite(byte[] value) {
        byte[] body = receiver.nextBody(value);
        if (body != null) {
            ByteBuffer b = ByteBuffer.wrap(body);
            int sn = b.getInt();
            int code = b.getShort() & 0xffff;
            byte[] data = new byte[b.getShort() & 0xffff];
            b.get(data);
            handle(sn, code, data);
        }
    }

    void reply(int sn, int code, int keyType, byte[] data) {
        byte[] frame = new CommandPacket.Builder().sn(sn).cmd(code).data(data).key(key(keyType)).keyType(keyType)
                .build().getData();
        for (int i = 0; i < frame.length; i += RequestQueue.PIECE) {
            notifyApp(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + RequestQueue.PIECE)));
        }
    }
}
