/*
 * Runs when removal of the old geofences finishes, whether it succeeded or not, and then adds the
 * geofences in request using the helper's pending intent. The optional callback receives null on
 * success or the exception on failure, and the complete listener only logs.
 */
package com.norsatra.frontier.geofence

import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class GeoFencingHelperSetDeviceLocationClosure(private val helper: GeoFencingHelper, private val request: GeofencingRequest, private val callback: ((e: Exception?) -> Unit)?) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.d("GeoFencingHelper", "remove geofencing complete.")
        helper.geofencingClient.addGeofences(request, helper.pendingIntent).addOnCompleteListener {
            Log.d("GeoFencingHelper", "add geofencing complete.")
        }.addOnSuccessListener {
            callback?.invoke(null)
            Log.d("GeoFencingHelper", "add geofencing success.")
        }.addOnFailureListener {
            callback?.invoke(it)
            Log.d("GeoFencingHelper", "add geofencing failure.")
        }
    }
}
