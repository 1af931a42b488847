/*
 * Shared counter issuing sequence numbers that wrap within a 24-bit range.
 */
package com.tuya.sdk.bluetooth;

public class SequenceGenerator {
    public static final SequenceGenerator INSTANCE = new SequenceGenerator();

    public static SequenceGenerator getInstance() {
        return INSTANCE;
    }


    public int sequence = Integer.MAX_VALUE;

    public int nextSequence() {
        // Starting at MAX_VALUE, the first call resets to 1 and returns 2; returns then run 2
        // through 0x1000000 before wrapping.
        if (sequence > 0xFFFFFF) {
            sequence = 1;
        }
        sequence++;
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
