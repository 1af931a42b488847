/* Stand-in for the Play services location API: see LocationServices. */
package com.google.android.gms.location;

import android.location.Location;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.current());
    }
}
