/*
 * Stand-in for the Ayla SDK (not served): the devices of a session (owned and shared-in), read
 * live from the in-memory cloud. It becomes Ready just after sign-in and tells its listeners.
 */
package com.aylanetworks.aylasdk;

import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AylaDeviceManager {
    public enum DeviceManagerState { Uninitialized, Ready }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceFailures);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState failureState);

        void deviceListChanged(ListChange change);

        void deviceManagerError(AylaError error);

        void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState);
    }

    final AylaSessionManager session;
    private DeviceManagerState state = DeviceManagerState.Uninitialized;
    private final List<DeviceManagerListener> listeners = new ArrayList<>();
    private final Map<String, AylaDevice> devices = new HashMap<>();
    private final AylaRegistration registration = new AylaRegistration(this);

    AylaDeviceManager(AylaSessionManager session) {
        this.session = session;
    }

    void start() {
        AylaCloud.post(() -> {
            DeviceManagerState old = state;
            state = DeviceManagerState.Ready;
            for (DeviceManagerListener l : new ArrayList<>(listeners)) {
                l.deviceManagerStateChanged(old, state);
            }
        });
    }

    /** The session's view of a thermostat, kept so that its listeners stay. */
    AylaDevice device(Thermostat t) {
        return devices.computeIfAbsent(t.dsn, k -> new AylaDevice(t, session.user));
    }

    public DeviceManagerState getState() {
        return state;
    }

    public List<AylaDevice> getDevices() {
        List<AylaDevice> list = new ArrayList<>();
        for (Thermostat t : AylaCloud.devicesOf(session.user)) {
            list.add(device(t));
        }
        return list;
    }

    public void addListener(DeviceManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    /** The list is read live from the cloud, so there is nothing to fetch. */
    public void fetchDevices() {
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }
}
