/*
 * Error listener for reconnecting to the original network. It records only the failure time, with
 * no duration, and logs the error to Crashlytics and logcat. It passes the error to the callback,
 * so a non-null argument means failure.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerReconnectToOriginalNetworkClosure2(val callback: (AylaError?) -> Unit): ErrorListener {
    override fun onErrorResponse(e: AylaError?) {
        val currentTimeMills = System.currentTimeMillis()
        FirebaseCrashlytics.getInstance().setCustomKey("reconnect_origin_network_failure_time_millis", currentTimeMills)
        FirebaseCrashlytics.getInstance().log("reconnectToOriginAP failure: $e")
        Log.d(SetupManager.TAG, "reconnectToOriginAP failure: $e")
        callback(e)
    }

}
