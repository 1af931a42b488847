package com.tuya.sdk.bluetooth;

import java.util.List;

/** Data points for a P1 secured device: ids, schema types and raw values. */
public class DpsParams {
    public static class DpList {
        public List<Integer> dpIds;
        public List<Integer> dpTypes;
        public List<DpValue> dpValues;
    }

    /** One value's bytes. */
    public static class DpValue {
        private byte[] data;

        public DpValue(byte[] data) {
            this.data = data;
        }

        /** Numbers travel the other way round (least significant byte first). */
        public void reversalByteArray() {
            byte[] r = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                r[i] = data[data.length - 1 - i];
            }
            data = r;
        }

        public byte[] getData() {
            return data;
        }

        public int getLen() {
            return data.length;
        }
    }
}
