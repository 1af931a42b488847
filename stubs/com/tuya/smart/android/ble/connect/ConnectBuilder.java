/* Stand-in for the Tuya BLE API's connection description (not served): address, the pairs to check, who hears notifications and status, timeout, auto-connect, MTU. */
package com.tuya.smart.android.ble.connect;

import com.tuya.smart.android.ble.connect.api.INotifyDelegate;
import com.tuya.smart.android.ble.connect.api.OnBleConnectStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectBuilder {
    public final String address;
    public final List<ConnectOptions.TuyaUUID> communication;
    public final List<ConnectOptions.TuyaUUID> notification;
    public final INotifyDelegate notifyDelegate;
    public final OnBleConnectStatusChangeListener statusListener;
    public final long timeout;
    public final boolean autoConnect;
    public final int mtu;

    private ConnectBuilder(Builder b) {
        address = b.address;
        communication = b.communication;
        notification = b.notification;
        notifyDelegate = b.notifyDelegate;
        statusListener = b.statusListener;
        timeout = b.timeout;
        autoConnect = b.autoConnect;
        mtu = b.mtu;
    }

    public static class Builder {
        private String address;
        private final List<ConnectOptions.TuyaUUID> communication = new ArrayList<>();
        private final List<ConnectOptions.TuyaUUID> notification = new ArrayList<>();
        private INotifyDelegate notifyDelegate;
        private OnBleConnectStatusChangeListener statusListener;
        private long timeout = 40000;
        private boolean autoConnect;
        private int mtu;

        public Builder setAddress(String address) { this.address = address; return this; }
        public Builder addCommunicationService(ConnectOptions.TuyaUUID uuid) { communication.add(uuid); return this; }
        public Builder addNotificationService(ConnectOptions.TuyaUUID uuid) { notification.add(uuid); return this; }
        public Builder setNotifyDelegate(INotifyDelegate d) { notifyDelegate = d; return this; }
        public Builder setStatusChangedListener(OnBleConnectStatusChangeListener l) { statusListener = l; return this; }
        public Builder setTimeout(long timeout) { this.timeout = timeout; return this; }
        public Builder setAutoConnect(boolean autoConnect) { this.autoConnect = autoConnect; return this; }
        public Builder setMtu(int mtu) { this.mtu = mtu; return this; }

        public ConnectBuilder build() {
            return new ConnectBuilder(this);
        }
    }
}
