/*
 * Stand-in for the Ayla SDK (not served): a session's view of one thermostat of the in-memory
 * cloud. Properties are the thermostat's own; there is no LAN mode, everything goes through the cloud;
 * polling tells the listeners of changes made elsewhere.
 */
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AylaDevice {
    public enum ConnectionStatus { Online, Offline }

    public enum RegistrationType { APMode }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error);
    }

    // how often a polling device asks the cloud for its properties
    private static final long POLL_INTERVAL_MS = 5000;

    private final Thermostat thermostat;
    private final String user;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // the newest property update this view has seen
    private Date seen = new Date(0);
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            thermostat.report(false);
            Date newest = seen;
            for (AylaProperty<Object> p : thermostat.properties) {
                if (p.getDataUpdatedAt() != null && p.getDataUpdatedAt().after(newest)) {
                    newest = p.getDataUpdatedAt();
                }
            }
            if (newest.after(seen)) {
                seen = newest;
                for (Map.Entry<DeviceChangeListener, AylaDevice> e : new ArrayList<>(thermostat.listeners.entrySet())) {
                    if (e.getValue() == AylaDevice.this) {
                        e.getKey().deviceChanged(AylaDevice.this, new Change());
                    }
                }
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    AylaDevice(Thermostat thermostat, String user) {
        this.thermostat = thermostat;
        this.user = user;
    }

    public String getDsn() {
        return thermostat.dsn;
    }

    public String getOemModel() {
        return Thermostat.OEM_MODEL;
    }

    public String getProductName() {
        return thermostat.productName;
    }

    public List<AylaProperty<Object>> getProperties() {
        return thermostat.properties;
    }

    public AylaProperty<Object> getProperty(String name) {
        return thermostat.property(name);
    }

    public ConnectionStatus getConnectionStatus() {
        return thermostat.online ? ConnectionStatus.Online : ConnectionStatus.Offline;
    }

    public void fetchPropertiesCloud(String[] names, Response.Listener<AylaProperty[]> listener,
                                     ErrorListener errorListener) {
        thermostat.report(false);
        List<AylaProperty> found = new ArrayList<>();
        for (String name : names) {
            if (thermostat.property(name) != null) {
                found.add(thermostat.property(name));
            }
        }
        AylaCloud.ok(listener, found.toArray(new AylaProperty[0]));
    }

    public void updateProductName(String productName, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                  ErrorListener errorListener) {
        thermostat.productName = productName;
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }

    public boolean amOwner() {
        return user.equals(thermostat.owner);
    }

    /**
     * The operation, role name and start and end dates are dropped in this stub. The Ayla SDK's
     * share carries them.
     */
    public AylaShare shareWithEmail(String email, String operation, String roleName, String startDateAt,
                                    String endDateAt) {
        return new AylaShare(thermostat.dsn, email);
    }

    /** The owner unregisters the thermostat (it waits for a new setup); anyone else drops the share. */
    public void unregister(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        if (amOwner()) {
            AylaCloud.unregister(thermostat);
        } else {
            AylaCloud.shares.removeIf(s -> s.getResourceId().equals(thermostat.dsn) && user.equals(s.getUserEmail()));
        }
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }

    public void fetchTimeZone(Response.Listener<AylaTimeZone> listener, ErrorListener errorListener) {
        AylaTimeZone timeZone = new AylaTimeZone();
        timeZone.tzId = thermostat.tzId;
        AylaCloud.ok(listener, timeZone);
    }

    /**
     * The flag is ignored in this stub. The Ayla SDK uses it to allow a direct LAN session with
     * the device.
     */
    public void setLanModePermitted(boolean permitted) {
    }

    /**
     * This stub always returns false. The Ayla SDK reports true while a LAN session with the
     * device is active.
     */
    public boolean isLanModeActive() {
        return false;
    }

    /** Tells this view's listeners of the properties that changed since its last poll (e.g. from another screen or phone). */
    public void startPolling() {
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    public void stopPolling() {
        handler.removeCallbacks(poll);
    }

    public void stopLanSession() {
    }

    public void addListener(DeviceChangeListener listener) {
        thermostat.listeners.put(listener, this);
    }

    public void removeListener(DeviceChangeListener listener) {
        thermostat.listeners.remove(listener);
    }
}
