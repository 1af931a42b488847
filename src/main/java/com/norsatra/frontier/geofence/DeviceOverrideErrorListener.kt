/*
 * Singleton Ayla SDK error callback that only writes the received error, which may be null, to the
 * debug log under the geofencing tag.
 */
package com.norsatra.frontier.geofence

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

object DeviceOverrideErrorListener : ErrorListener {
    private const val TAG = "GeoFencingHelper"

    override fun onErrorResponse(error: AylaError?) {
        Log.d(TAG, "getProgramSetting login error: ${error}")

    }
}
