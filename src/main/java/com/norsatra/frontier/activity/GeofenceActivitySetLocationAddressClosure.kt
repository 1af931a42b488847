/*
 * Looks up a readable address for the given location through the geofence helper and writes it
 * into the activity's address field. A lookup failure instead shows an error alert on the UI
 * thread and leaves the field unchanged.
 */
package com.norsatra.frontier.activity

import android.location.Location

import com.norsatra.frontier.geofence.GeoFencingHelper

import kotlinx.coroutines.CoroutineScope

import tw.rendalia.norsatra.AlertHelper

class GeofenceActivitySetLocationAddressClosure(private val activity: GeofenceActivity, private val location: Location) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        GeoFencingHelper.getHelper(activity.applicationContext).lookUpCurrentAddress(location) { address, exception ->
            if(exception != null){
                activity.runOnUiThread {
                    AlertHelper.showErrorAlert(activity, exception.localizedMessage)
                }
                return@lookUpCurrentAddress
            }
            activity.setAddressEditext(address)
        }
    }
}
