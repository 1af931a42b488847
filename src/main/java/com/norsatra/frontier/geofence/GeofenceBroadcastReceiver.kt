package com.norsatra.frontier.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Hands the geofence transitions that Location Services sends to GeofenceJobIntentService.
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        GeofenceJobIntentService.enqueueWork(context, intent)
    }
}
