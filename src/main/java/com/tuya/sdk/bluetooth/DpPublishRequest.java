package com.tuya.sdk.bluetooth;

import java.util.List;

/** Data-point requests to a device. */
public class DpPublishRequest {
    /** A query of data points (a protocol delegate's parameter type). */
    public static class DpQuery {
    }

    /** Data points by id with their schema types and raw values. */
    public static class DpList {
        public List<Integer> ids;
        public List<Integer> types;
        public List<DpsParams.DpValue> values;
    }
}
