/* Stand-in for the Tuya BLE API's connect options (not served): address, timeout, auto-connect, and the service/characteristic pairs a device must have. */
package com.tuya.smart.android.ble.connect;

import java.util.List;
import java.util.UUID;

public class ConnectOptions {
    private final String address;
    private final long timeout;
    private final boolean autoConnect;
    private final List<TuyaUUID> serviceList;
    private final List<TuyaUUID> notifyList;

    public ConnectOptions(String address, long timeout, boolean autoConnect, List<TuyaUUID> serviceList, List<TuyaUUID> notifyList) {
        this.address = address;
        this.timeout = timeout;
        this.autoConnect = autoConnect;
        this.serviceList = serviceList;
        this.notifyList = notifyList;
    }

    public String getAddress() { return address; }
    public long getTimeout() { return timeout; }
    public boolean isAutoConnect() { return autoConnect; }
    public List<TuyaUUID> getServiceList() { return serviceList; }
    public List<TuyaUUID> getNotifyList() { return notifyList; }

    /** A characteristic under a service; a forced pair must be present. */
    public static class TuyaUUID {
        public final UUID service;
        public final UUID character;
        public final boolean force;

        public TuyaUUID(UUID service, UUID character) {
            this(service, character, true);
        }

        public TuyaUUID(UUID service, UUID character, boolean force) {
            this.service = service;
            this.character = character;
            this.force = force;
        }
    }
}
