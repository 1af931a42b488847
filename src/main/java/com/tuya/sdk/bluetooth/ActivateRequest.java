/*
 * One beacon activation request that cannot be changed once built. It is filled through the
 * builder's chained setters and made by build(), which copies each field once. scanRecord keeps
 * the same array the builder got, so changing that array later changes the request. getUuid and
 * getDevUuid return the same value.
 */
package com.tuya.sdk.bluetooth;

/** Activation of a beacon device found by a scan: its address, product, uuid, advertising data and protocol version. */
public class ActivateRequest {
    private final String mac;
    private final long timestamp;
    private final boolean forceBind;
    private final String productId;
    private final String uuid;
    private final byte[] scanRecord;
    private final String protocolVersion;

    /**
     * Private, so requests come only from build().
     */
    private ActivateRequest(ActivateRequestBuilder b) {
        mac = b.mac;
        timestamp = b.timestamp;
        forceBind = b.forceBind;
        productId = b.productId;
        uuid = b.uuid;
        scanRecord = b.scanRecord;
        protocolVersion = b.protocolVersion;
    }

    public String getMac() { return mac; }
    public String getProductId() { return productId; }
    public String getUuid() { return uuid; }
    /** The device's uuid, as the cloud names it. */
    public String getDevUuid() { return uuid; }
    public byte[] getScanRecord() { return scanRecord; }

    /**
     * Fields left unset stay null, 0 or false, and build checks none of them.
     */
    public static class ActivateRequestBuilder {
        private String mac;
        private long timestamp;
        private boolean forceBind;
        private String productId;
        private String uuid;
        private byte[] scanRecord;
        private String protocolVersion;

        public ActivateRequestBuilder setMac(String mac) { this.mac = mac; return this; }
        public ActivateRequestBuilder setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
        public ActivateRequestBuilder setForceBind(boolean forceBind) { this.forceBind = forceBind; return this; }
        public ActivateRequestBuilder setProductId(String productId) { this.productId = productId; return this; }
        public ActivateRequestBuilder setUuid(String uuid) { this.uuid = uuid; return this; }
        public ActivateRequestBuilder setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; return this; }
        public ActivateRequestBuilder setProtocolVersion(String v) { this.protocolVersion = v; return this; }

        /**
         * Each call makes a new request from the builder's current values.
         */
        public ActivateRequest build() {
            return new ActivateRequest(this);
        }
    }
}
