package com.tuya.sdk.bluetooth;

/** One BLE frame as {@link PacketBuilder} assembled it. */
public class Packet {
    public enum PacketType {
    }

    public final byte code;
    public final int length;
    public final byte[] data;
    public final int sequence;
    public final String key;
    public final String macAddress;
    public final String name;
    public final PacketType type;
    public final boolean enabled;
    public final byte[] extra;

    public Packet(PacketBuilder b) {
        code = b.getCode();
        length = b.getLength();
        data = b.data == null ? new byte[0] : b.getData();
        sequence = b.getSequence();
        key = b.getKey();
        macAddress = b.getMacAddress();
        name = b.getName();
        type = b.getType();
        enabled = b.isEnabled();
        extra = b.getExtra();
    }
}
