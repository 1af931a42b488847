/* Stand-in for the Tuya BLE library's connect options (not served): retries, per-try timeouts, service discovery, auto-connect. */
package com.tuya.sdk.blelib.connect.options;

import android.util.SparseIntArray;

public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final SparseIntArray timeoutPerTry;
    /**
     * This stub stores this value but never reads it; the library uses it to retry service
     * discovery separately from connect retries.
     */
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;
    public final boolean autoConnect;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        timeoutPerTry = b.timeoutPerTry;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
        autoConnect = b.autoConnect;
    }

    /** The timeout of the given try (1-based), or the common one. */
    public int timeoutOfTry(int attempt) {
        return timeoutPerTry.get(attempt, connectTimeout);
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout = 10000;
        private final SparseIntArray timeoutPerTry = new SparseIntArray();
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout = 3000;
        private boolean autoConnect;

        public Builder setConnectRetry(int retry) { connectRetry = retry; return this; }
        public Builder setConnectTimeout(int ms) { connectTimeout = ms; return this; }
        public Builder setConnectTimeoutTimes(int attempt, int ms) { timeoutPerTry.put(attempt, ms); return this; }
        public Builder setServiceDiscoverRetry(int retry) { serviceDiscoverRetry = retry; return this; }
        public Builder setServiceDiscoverTimeout(int ms) { serviceDiscoverTimeout = ms; return this; }
        public Builder setAutoConnect(boolean auto) { autoConnect = auto; return this; }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
