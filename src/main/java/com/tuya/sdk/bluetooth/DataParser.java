package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.DataParseBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's history records. A header names the time dp and the recorded dps: time dp id
 * (1 byte), dp count (1 byte), the dp ids (1 byte each). Each record then holds the time (4 bytes,
 * seconds) and one 4-byte value per recorded dp, all big-endian. A block that does not fit the
 * layout parses to null.
 */
public class DataParser {

    public static DataParseBean parseHeaderBean(String devId, byte[] data) {
        if (data.length < 2 || data.length < 2 + (data[1] & 0xff)) {
            return null;
        }
        DataParseBean bean = new DataParseBean();
        bean.timeDpId = data[0] & 0xff;
        bean.dpDesList = new ArrayList<>();
        for (int i = 0; i < (data[1] & 0xff); i++) {
            bean.dpDesList.add(data[2 + i] & 0xff);
        }
        return bean;
    }

    public static List<DataParseBean.BatchDps> parseBatchDps(String devId, byte[] data, int timeDpId, List<Integer> dpIds) {
        int size = 4 * (1 + dpIds.size());
        if (data.length % size != 0) {
            return null;
        }
        List<DataParseBean.BatchDps> out = new ArrayList<>();
        ByteBuffer b = ByteBuffer.wrap(data);
        while (b.hasRemaining()) {
            DataParseBean.BatchDps record = new DataParseBean.BatchDps();
            record.put(String.valueOf(timeDpId), b.getInt() & 0xffffffffL);
            for (int dp : dpIds) {
                record.put(String.valueOf(dp), b.getInt());
            }
            out.add(record);
        }
        return out;
    }

    public static DataParseBean parse(String mac, String devId, byte[] data) {
        return parseBean(devId, data);
    }

    /** A header followed by its records, in one block. */
    public static DataParseBean parseBean(String devId, byte[] data) {
        DataParseBean bean = parseHeaderBean(devId, data);
        if (bean == null) {
            return null;
        }
        int headerLength = 2 + bean.dpDesList.size();
        byte[] records = new byte[data.length - headerLength];
        System.arraycopy(data, headerLength, records, 0, records.length);
        bean.batchDps = parseBatchDps(devId, records, bean.timeDpId, bean.dpDesList);
        return bean.batchDps == null ? null : bean;
    }
}
