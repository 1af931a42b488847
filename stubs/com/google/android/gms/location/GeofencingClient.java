/* Stand-in for the Play services location API: see LocationServices. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class GeofencingClient {
    /**
     * There is no location-permission check here; Play services fails without
     * ACCESS_FINE_LOCATION.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence g : request.geofences) {
            LocationServices.remove(List.of(g.requestId));
            LocationServices.fences.put(g.requestId, g);
            LocationServices.targets.put(g.requestId, pendingIntent);
        }
        LocationServices.update(request.initialTrigger);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        LocationServices.remove(requestIds);
        return Tasks.forResult(null);
    }
}
