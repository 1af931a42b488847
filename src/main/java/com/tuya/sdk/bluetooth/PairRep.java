package com.tuya.sdk.bluetooth;

/** The device's answer to pairing. */
public class PairRep {
    public boolean success;
}
