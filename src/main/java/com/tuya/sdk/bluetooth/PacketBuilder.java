/*
 * Collects the fields of a Packet through chainable setters that each return the builder, and
 * build passes the builder itself to the Packet constructor. The array fields are cloned on the
 * way in and out, so callers and the builder share no array through these accessors. The fields
 * are also public, and writing them directly skips that copying.
 */
package com.tuya.sdk.bluetooth;

public class PacketBuilder {
    public byte code;
    public int length;
    public byte[] data;
    public int sequence;

    public String key;

    public String macAddress;
    public String name;
    public Packet.PacketType type;
    public boolean enabled;
    public byte[] extra;

    public PacketBuilder setLength(int length) {
        this.length = length;
        return this;
    }

    public byte[] getExtra() {
        // A null extra stays null here, unlike getData.
        return extra != null ? extra.clone() : null;
    }

    public byte getCode() {
        return code;
    }

    public PacketBuilder setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PacketBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public PacketBuilder setCode(byte code) {
        this.code = code;
        return this;
    }

    public PacketBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    public PacketBuilder setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public PacketBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Accepts null and clears extra; otherwise it keeps a copy, so later edits to the caller's
     * array do not reach the builder.
     */
    public PacketBuilder setExtra(byte[] extra) {
        if (extra != null) {
            this.extra = extra.clone();
        } else {
            this.extra = null;
        }
        return this;
    }

    /**
     * Clones without a null check, so calling this before setData throws NullPointerException.
     */
    public byte[] getData() {
        return data.clone();
    }

    public PacketBuilder setType(Packet.PacketType type) {
        this.type = type;
        return this;
    }


    /**
     * A null argument throws NullPointerException; unlike extra, data has no way to be cleared
     * back to null.
     */
    public PacketBuilder setData(byte[] data) {
        this.data = data.clone();
        return this;
    }

    public Packet.PacketType getType() {
        return this.type;
    }

    public Packet build() {
        return new Packet(this);
    }
}
