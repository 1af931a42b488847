/*
 * Default error handler for geofence recovery at boot; it only logs the exception.
 */
package com.norsatra.frontier.geofence

object GeoFencingHelperOnBootClosure1x1 : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        Log.d("GeoFencingHelper", "recovery geofencing error: $e")
    }
}
