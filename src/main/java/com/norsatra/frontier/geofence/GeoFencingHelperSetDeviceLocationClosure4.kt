/*
 * Listener for a successful geofence removal; it only logs, and the Void result is unused.
 */
package com.norsatra.frontier.geofence

import com.google.android.gms.tasks.OnSuccessListener

object GeoFencingHelperSetDeviceLocationClosure4 : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Log.d("GeoFencingHelper", "remove geofencing success.")
    }
}
