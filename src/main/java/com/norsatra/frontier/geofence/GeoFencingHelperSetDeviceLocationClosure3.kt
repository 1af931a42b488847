/*
 * Listener for a failed geofence removal; it logs a fixed message and ignores the exception.
 */
package com.norsatra.frontier.geofence

import com.google.android.gms.tasks.OnFailureListener

object GeoFencingHelperSetDeviceLocationClosure3 : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.d("GeoFencingHelper", "remove geofencing onFailure.")
    }
}
