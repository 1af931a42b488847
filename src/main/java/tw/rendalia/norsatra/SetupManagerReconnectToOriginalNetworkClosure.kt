/*
 * Success listener for reconnecting to the original network. It records the finish time and
 * duration in Crashlytics and logs the success. It signals success by calling back with a null
 * error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.error.AylaError
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerReconnectToOriginalNetworkClosure(val startTime: Long, val callback: (AylaError?) -> Unit): Response.Listener<AylaAPIRequest.EmptyResponse> {
    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
        val endTime = System.currentTimeMillis()
        FirebaseCrashlytics.getInstance().setCustomKey("reconnect_origin_network_success_time_millis", endTime)
        // The duration is endTime minus the caller's startTime: 2000 to 5000 gives 3000 ms.
        FirebaseCrashlytics.getInstance().setCustomKey("reconnect_origin_network_time_millis", endTime - startTime)
        FirebaseCrashlytics.getInstance().log("reconnectToOriginAP success during: " + (endTime - startTime))
        Log.d(SetupManager.TAG, "reconnectToOriginAP success")
        callback(null)
    }
}
