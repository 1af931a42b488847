package com.tuya.sdk.bluetooth;

/** Data-point requests to a device. */
public class DpPublishRequest {
    /** A query of data points (a protocol delegate's parameter type). */
    public static class DpQuery {
    }
}
