/*
 * Static helpers, callable from Java through @JvmStatic, for logcat output, Crashlytics
 * breadcrumbs and a connectivity check.
 */
package com.norsatra.frontier.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

class AylaSystemUtils {

    companion object {

        @JvmStatic
        fun getServiceLocation(): String {
            return ""
        }

        @JvmStatic
        fun logInfo(tag: String, id: Int, time: Long, msg: String) {

            // Both log helpers prefix the text with tag, id and time, e.g. tag "Net", id 3, time
            // 100 and msg "ok" give "Net 3 100: ok", here at debug level.
            Log.d(tag, String.format("%s %d %d: %s", tag, id, time, msg))
        }

        @JvmStatic
        fun logError(tag: String, id: Int, time: Long, msg: String) {

            Log.e(tag, String.format("%s %d %d: %s", tag, id, time, msg))
        }

        @JvmStatic
        fun saveToLog(msg: String) {
            FirebaseCrashlytics.getInstance().log(msg)
        }

        @JvmStatic
        fun networkIsReachable(context: Context): Boolean {

            // A missing ConnectivityManager or no active network counts as unreachable.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return connectivityManager?.activeNetworkInfo?.isConnected ?: false
        }
    }
}
