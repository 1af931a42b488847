/*
 * Stand-in for the Ayla SDK (not served): a named value of a thermostat. A datapoint written to
 * it is applied to the simulated thermostat, which then reports its status word.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.Date;
import java.util.Map;

public class AylaProperty<T> {
    private final Thermostat thermostat;
    private final String name;
    private T value;
    private Date dataUpdatedAt;
    private String lastUpdateSource;

    AylaProperty(Thermostat thermostat, String name) {
        this.thermostat = thermostat;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    void set(Object value, Date at, String source) {
        this.value = (T) value;
        dataUpdatedAt = at;
        lastUpdateSource = source;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public Date getDataUpdatedAt() {
        return dataUpdatedAt;
    }

    public String getLastUpdateSource() {
        return lastUpdateSource;
    }

    /**
     * The metadata map is ignored in this stub. The Ayla SDK sends it to the cloud along with the
     * datapoint.
     */
    public void createDatapointCloud(T value, Map<String, String> metadata,
                                     Response.Listener<AylaDatapoint<T>> listener, ErrorListener errorListener) {
        Date now = new Date();
        try {
            thermostat.apply(name, String.valueOf(value).trim(), now);
        } catch (RuntimeException e) {
            AylaCloud.fail(errorListener, new AylaError(AylaError.ErrorType.InvalidArgument,
                    "invalid value for " + name + ": " + value));
            return;
        }
        set(value, now, "service");
        AylaCloud.ok(listener, new AylaDatapoint<>(now));
        AylaCloud.post(() -> thermostat.report(true));
    }
}
