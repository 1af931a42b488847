/*
 * Chains two requests. When the first request succeeds with an empty response, the listener
 * fetches the access point list filtered by SetupManager.DEVICE_SSID_REGEX. Either the results or
 * the fetch error reach the same callback, so the caller sees one outcome for both steps.
 */
package tw.rendalia.norsatra

import android.content.Context
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerScanForHomeAccessPointsClosure(val manager: SetupManager, val context: Context, val callback: (AylaWifiScanResults?, AylaError?) -> Unit): Response.Listener<AylaAPIRequest.EmptyResponse> {


    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
        // The setup object comes from manager.getAylaSetup(context) when the first response
        // arrives, not when this listener was built.
        manager.getAylaSetup(context).fetchDeviceAPsWithRegex(SetupManager.DEVICE_SSID_REGEX, object :
            Response.Listener<AylaWifiScanResults> {
            override fun onResponse(results: AylaWifiScanResults?) {
                FirebaseCrashlytics.getInstance().log("scanForHomeAccessPoints success")
                callback(results, null)
            }


        }, object : ErrorListener {
            override fun onErrorResponse(e: AylaError?) {
                FirebaseCrashlytics.getInstance().log("fetchDeviceAPsWithRegex failure: $e")
                callback(null, e)
            }
        })
    }

}
