/*
 * Turns an exception into text: the status code name for an ApiException, otherwise toString.
 */
package com.norsatra.frontier.geofence

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes

object GeofenceErrorMessages {
    fun getErrorString(e: Exception): String =
        if (e is ApiException) CommonStatusCodes.getStatusCodeString(e.statusCode) else e.toString()
}
