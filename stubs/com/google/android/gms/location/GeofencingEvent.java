/* Stand-in for the Play services location API: the event the stand-in puts in the app's intent. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();
    private final Location location;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(LocationServices.EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(LocationServices.EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence g = LocationServices.fences.get(id);
                if (g != null) triggering.add(g);
            }
        }
        location = intent.getParcelableExtra(LocationServices.EXTRA_LOCATION);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getErrorCode() {
        // Every error gives the fixed code 1000 here, whatever its cause; Play services reports
        // the actual geofence status code.
        return hasError() ? 1000 : 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
