package com.tuya.sdk.bluetooth;

/**
 * One BLE frame as {@link PacketBuilder} assembled it. On the air: code (1 byte), sequence
 * (2 bytes, big-endian), data length (2 bytes, big-endian), data.
 */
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

    public static final int HEADER = 5;

    public byte[] toBytes() {
        byte[] out = new byte[HEADER + data.length];
        out[0] = code;
        System.arraycopy(ShortSequenceCodec.toShortBytes(sequence), 0, out, 1, 2);
        System.arraycopy(ShortSequenceCodec.toShortBytes(data.length), 0, out, 3, 2);
        System.arraycopy(data, 0, out, HEADER, data.length);
        return out;
    }

    /** The whole frame at the start of bytes, or null while fewer bytes than it needs have arrived. */
    public static Packet parse(byte[] bytes) {
        if (bytes.length < HEADER) {
            return null;
        }
        int len = ShortSequenceCodec.readUnsignedShort(new byte[]{bytes[3], bytes[4]});
        if (bytes.length < HEADER + len) {
            return null;
        }
        byte[] data = new byte[len];
        System.arraycopy(bytes, HEADER, data, 0, len);
        return new PacketBuilder().setCode(bytes[0])
                .setSequence(ShortSequenceCodec.readUnsignedShort(new byte[]{bytes[1], bytes[2]}))
                .setData(data).setLength(len).build();
    }
}
