/*
 * Handles background work for notification actions. It dismisses the notification named in the
 * intent and, for the accept action, applies the temperature override carried in the intent to the
 * device. Work is queued through enqueueWork under a fixed job ID.
 */
package com.norsatra.frontier.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.norsatra.frontier.geofence.GeoFencingHelper

class OverwriteDeviceService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        Log.d(TAG, "onHandleWork: action:" + intent.action)

        // 0 is the default for a missing extra, so an intent without a notification ID is ignored
        // entirely, with nothing cancelled and no override applied.
        val notificationID = intent.getIntExtra(EXTRA_KEY_NOTIFICATION_ID, 0)
        if (notificationID == 0) {
            return
        }
        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationID)


        // Any other action, including ACTION_CANCEL, only dismisses the notification.
        if (intent.action == ACTION_ACCEPT) {
            // An accept intent without a device ID throws here, and a missing temperature falls
            // back to 0.0.
            val deviceID = intent.getStringExtra(EXTRA_KEY_DEVICE_ID)!!
            val temperatureValue = intent.getDoubleExtra(EXTRA_KEY_OVERRIDE_TEMPERATURE, 0.0)
            GeoFencingHelper.getHelper(this.applicationContext).setDeviceOverride(this.applicationContext, deviceID , temperatureValue)

        }
    }


    companion object {
        const val TAG: String = "OverwriteDeviceService"

        // device ID
        const val EXTRA_KEY_DEVICE_ID = "device_id"
        // target override temperature value, double
        const val EXTRA_KEY_OVERRIDE_TEMPERATURE = "override_temperature"
        // Notification ID
        const val EXTRA_KEY_NOTIFICATION_ID = "notification_id"

        // Action {exttra data: device ID, override temperature value}
        const val ACTION_ACCEPT = "CONFIRM_ACTION"
        // Action
        const val ACTION_CANCEL = "NO_ACTION"

        private var JOB_ID = 5790

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            Log.d(
                TAG,
                "enqueueWork"
            )
            // Calls the JobIntentService overload with this service class and JOB_ID, so every
            // request from this helper is queued under that one ID.
            enqueueWork(
                context, OverwriteDeviceService::class.java, JOB_ID,
                intent
            )

        }

    }
}
