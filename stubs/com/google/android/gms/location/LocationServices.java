/*
 * Stand-in for the Google Play services location API (the client needs Play services on the
 * device, which no host here has). It keeps the geofences the app registers, takes the phone's
 * position from setPosition (./run's "location LAT LON" step) or Android's LocationManager, and
 * fires the app's PendingIntent when the position enters or leaves a fence.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    static final String EXTRA_TRANSITION = "gms.location.transition";
    static final String EXTRA_IDS = "gms.location.ids";
    static final String EXTRA_LOCATION = "gms.location.location";

    static Context context;
    static Location position;
    /** Registered fences by request id, with the PendingIntent each reports to. */
    static final Map<String, Geofence> fences = new LinkedHashMap<>();
    static final Map<String, PendingIntent> targets = new LinkedHashMap<>();
    static final Map<String, Boolean> inside = new LinkedHashMap<>();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context ctx) {
        context = ctx.getApplicationContext();
        return new FusedLocationProviderClient();
    }

    public static SettingsClient getSettingsClient(Context ctx) {
        context = ctx.getApplicationContext();
        return new SettingsClient();
    }

    public static GeofencingClient getGeofencingClient(Context ctx) {
        context = ctx.getApplicationContext();
        return new GeofencingClient();
    }

    /** The phone's position: the one last set here, else the LocationManager's last known fix. */
    static Location current() {
        if (position != null || context == null) return position;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) return l;
        }
        return null;
    }

    /** Moves the phone and reports each fence it enters or leaves. */
    public static void setPosition(double latitude, double longitude) {
        Location l = new Location("stand-in");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        position = l;
        update(0);
    }

    /** Fires the transitions since the last update; initialTrigger adds those of a fence just added. */
    static void update(int initialTrigger) {
        Location here = current();
        if (here == null) return;
        for (String id : new ArrayList<>(fences.keySet())) {
            Geofence g = fences.get(id);
            float[] d = new float[1];
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), g.latitude, g.longitude, d);
            boolean in = d[0] <= g.radius;
            Boolean was = inside.put(id, in);
            int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean fire = was == null ? (initialTrigger & transition) != 0 : was != in;
            if (fire && (g.transitionTypes & transition) != 0) send(targets.get(id), transition, id, here);
        }
    }

    private static void send(PendingIntent target, int transition, String id, Location here) {
        Intent data = new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_IDS, new String[] {id})
                .putExtra(EXTRA_LOCATION, here);
        try {
            target.send(context, 0, data);
        } catch (PendingIntent.CanceledException e) {
            remove(List.of(id));
        }
    }

    static void remove(List<String> ids) {
        for (String id : ids) {
            fences.remove(id);
            targets.remove(id);
            inside.remove(id);
        }
    }
}
