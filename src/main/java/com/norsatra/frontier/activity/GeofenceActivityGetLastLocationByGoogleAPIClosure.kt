/*
 * Adapts a Play services last-location success callback to a plain Kotlin callback. It forwards
 * the location to cb, or null when none is available.
 */
package com.norsatra.frontier.activity

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener

class GeofenceActivityGetLastLocationByGoogleAPIClosure(private val cb: (Location?)->Unit) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        if(location == null){
            cb(null)
        }else{
            cb(location)
        }
    }
}
