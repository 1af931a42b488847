/*
 * Holds the BLE protocol's shared constants as static finals, grouped by role: sizes, indices,
 * operation codes, flags, bit masks, levels, device types, states, modes, priorities, timeouts and
 * a retry count. There is no state and there are no methods. Different names can carry the same
 * value, so a comparison matches on the value alone.
 */
package com.tuya.sdk.bluetooth;

/**
 * BLE协议常量
 */
public class BleProtocolConstants {
    // Basic sizes and lengths
    public static final int BUFFER_SIZE = 16;

    public static final int SIZE_16 = 16;
    public static final int LENGTH_13 = 13;
    public static final int LENGTH_12 = 12;

    // Indices
    public static final int INDEX_ZERO = 0;
    /**
     * Equals INDEX_ZERO, so the two are interchangeable in any comparison.
     */
    public static final int INDEX_NONE = 0;
    public static final int INDEX_TWO = 2;

    // Offsets
    public static final int OFFSET_ZERO = 0;

    // Counts
    public static final int COUNT_ZERO = 0;

    // Reserved values
    public static final int RESERVED_ZERO = 0x00;

    // Status codes
    public static final int STATUS_OK = 0x00;

    // Prefixes and prefix values
    public static final int PREFIX_C0 = 0xC0;

    // Operations
    public static final int OP_RESERVED_14 = 0b0000_1110;
    /**
     * Binary 00_000010 is 2, the same value as OP_INDICATE below, so a code of 2 matches both.
     */
    public static final int OP_READ = 0b00_000010;

    public static final int OP_WRITE = 0b0000_0011;
    public static final int OP_INDICATE = 0b00000010;


    // Flags
    public static final int FLAG_NONE = 0x00;

    public static final byte FLAG_NOTIFY = 0x03;

    public static final byte FLAG_ENABLED = 0x01;

    // Masks
    public static final int MASK_LOW_6 = 63;
    /**
     * 0x0F keeps the low four bits and MASK_LOW_6 (63, 0x3F) keeps the low six; for example 0xC5 &
     * 0x0F = 0x05, and 0xC5 & 63 = 5 as well.
     */
    public static final int MASK_LOW_4 = 0x0F;

    // Levels
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_SIX = 6;

    // Types (byte)
    public static final byte TYPE_SWITCH = 0x01;
    /**
     * TYPE_GROUP and TYPE_DIMMER are both 0x03, so a type byte of 3 matches either, and a switch
     * cannot list both as separate cases.
     */
    public static final byte TYPE_GROUP = 0x03;
    public static final byte TYPE_DIMMER = 0x03;
    public static final byte TYPE_SENSOR = 0x04;
    public static final byte TYPE_LIGHT = 0x05;
    public static final byte TYPE_SCENE = 0x06;
    public static final byte TYPE_HEATER = 0x07;
    public static final byte TYPE_CURTAIN = 0x08;
    public static final byte TYPE_THERMOSTAT = 0x09;

    // States
    public static final byte STATE_OFF = 0x00;
    public static final byte STATE_ON = 0x01;
    public static final byte STATE_PENDING = 0x02;

    // Modes
    public static final byte MODE_NORMAL = 0x00;
    public static final byte MODE_FAST = 0x02;

    // Priorities / commands
    public static final int CMD_SET_MTU = 0x0205;

    public static final byte PRIORITY_LOW = 0x00;
    public static final byte PRIORITY_MID = 0x02;

    /**
     * A String, so comparing it needs equals, which is case-sensitive.
     */
    public static final String BROADCAST_ADDRESS = "FFFF";

    public static final int TIMEOUT_5 = 5;
    public static final int TIMEOUT_20 = 20;

    public static final int RETRY_COUNT = 4;
}
