package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Data-point requests to a device. */
public class DpPublishRequest {
    /** Schema types of a data point's value. */
    public static final int TYPE_BOOL = 1;
    public static final int TYPE_VALUE = 2;
    public static final int TYPE_STRING = 3;

    /** A query of data points by id (a protocol delegate's parameter type). */
    public static class DpQuery {
        public List<Integer> dpIds;
    }

    /** Data points by id with their schema types and raw values, and the device and JSON they came from. */
    public static class DpList {
        public List<Integer> dpIds;
        public List<Integer> types;
        public List<DpsParams.DpValue> values;
        public String devId;
        public String dps;
    }

    /**
     * The data points of a JSON object of id to value: a boolean is one byte, a whole number four
     * (high first), text its UTF-8 bytes. A text that is no JSON object, or a value of another kind,
     * leaves the lists null.
     */
    public static DpList build(String devId, String dps) {
        DpList list = new DpList();
        list.devId = devId;
        list.dps = dps;
        try {
            JSONObject json = JSON.parseObject(dps);
            List<Integer> ids = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            List<DpsParams.DpValue> values = new ArrayList<>();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                ids.add(Integer.valueOf(e.getKey()));
                if (v instanceof Boolean) {
                    types.add(TYPE_BOOL);
                    values.add(new DpsParams.DpValue(new byte[]{(byte) ((Boolean) v ? 1 : 0)}));
                } else if (v instanceof Integer || v instanceof Long) {
                    types.add(TYPE_VALUE);
                    values.add(new DpsParams.DpValue(IntBytesUtils.intToBytes(((Number) v).intValue())));
                } else if (v instanceof String) {
                    types.add(TYPE_STRING);
                    values.add(new DpsParams.DpValue(((String) v).getBytes(StandardCharsets.UTF_8)));
                } else {
                    return list;
                }
            }
            list.dpIds = ids;
            list.types = types;
            list.values = values;
        } catch (RuntimeException e) {
            // not a JSON object of numbered data points: the lists stay null
        }
        return list;
    }
}
