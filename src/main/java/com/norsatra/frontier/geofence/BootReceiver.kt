package com.norsatra.frontier.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

private const val TAG = "BootReceiver"

// Geofences do not survive a reboot: register the saved ones again.
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive: ${intent.action}")
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            GeoFencingHelper.getHelper(context).onBoot(context, intent)
        }
    }
}
