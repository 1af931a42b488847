/*
 * Reports a failed last-location lookup to cb as a null location and discards the exception.
 */
package com.norsatra.frontier.activity

import android.location.Location

import com.google.android.gms.tasks.OnFailureListener

class GeofenceActivityGetLastLocationByGoogleAPIClosure2(private val  cb: (Location?)->Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        cb(null)
    }
}
