/*
 * Listener for a cancelled geofence removal; it logs and notifies nothing else.
 */
package com.norsatra.frontier.geofence

import com.google.android.gms.tasks.OnCanceledListener

object GeoFencingHelperSetDeviceLocationClosure2 : OnCanceledListener {
    override fun onCanceled() {
        Log.d("GeoFencingHelper", "remove geofencing onCancled.")
    }
}
