package com.norsatra.frontier.geofence

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.google.android.gms.location.GeofencingEvent

/**
 * Receiver for geofence transition changes.
 *
 *
 * Receives geofence transition events from Location Services in the form of an Intent and
 * passes them on to [GeoFencingHelper].
 */
class GeofenceJobIntentService : JobIntentService() {
    /**
     * Handles incoming intents.
     * @param intent sent by Location Services.
     */
    override fun onHandleWork(intent: Intent) {
        android.util.Log.d(TAG, "helper: onHandleWork: action:${intent.action} intent: $intent")
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // Stop on a geofencing error.
        if(geofencingEvent.hasError()){
            android.util.Log.e(TAG,"GeofencingEvent error ${geofencingEvent.errorCode} ")
            return
        }
        val helper: GeoFencingHelper = GeoFencingHelper.getHelper(applicationContext)
        helper.onGeofenceEvent(applicationContext, geofencingEvent)
    }


    companion object {
        private const val TAG = "GeofenceTransitionsJIS"
        private const val JOB_ID = 572

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            android.util.Log.d(TAG, "helper: enqueueWork $intent")
            JobIntentService.enqueueWork(context, GeofenceJobIntentService::class.java, JOB_ID, intent)
        }
    }
}
