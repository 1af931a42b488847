/* Stand-in for the Tuya BLE SDK's parsed history data (not served): which dp carries the time, the recorded dps, and the batches read so far. */
package com.tuya.sdk.ble.core.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class DataParseBean {
    public int timeDpId;
    public List<Integer> dpDesList;
    public List<BatchDps> batchDps;

    /** One record: the time dp and each recorded dp with its value. */
    public static class BatchDps extends JSONObject {
    }
}
