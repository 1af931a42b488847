/*
 * Handles a failed login for the program-setting lookup: it logs the Ayla error and passes it to
 * the same six-argument callback, with both flags false and zero temperatures.
 */
package com.norsatra.frontier.geofence

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.norsatra.frontier.moudle.NorsaTraDevice

class GeoFencingHelperGetProgramSettingClosure2(private val callback: (enter: Boolean, exit: Boolean, triggerPeriodTemp: Double, oppositePeriodTemp: Double, norsaTraDevice: NorsaTraDevice?, e: Exception?) -> Unit) : ErrorListener {
    override fun onErrorResponse(e: AylaError) {
        Log.d("GeoFencingHelper", "getProgramSetting login error: $e")
        callback(false, false, 0.0, 0.0, null, e)
    }
}
