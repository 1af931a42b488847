package com.norsatra.frontier.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Hands the buttons of the geofence notification to OverwriteDeviceService.
class OverrideBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        OverwriteDeviceService.enqueueWork(context, intent)
    }
}
