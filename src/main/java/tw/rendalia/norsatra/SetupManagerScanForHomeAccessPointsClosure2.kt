/*
 * Error listener for the request that comes before the results fetch. It logs the error to
 * Crashlytics only and calls back with null results and the error.
 */
package tw.rendalia.norsatra

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerScanForHomeAccessPointsClosure2(val callback: (AylaWifiScanResults?, AylaError?) -> Unit): ErrorListener {
    override fun onErrorResponse(e: AylaError?) {
        FirebaseCrashlytics.getInstance().log("startDeviceScanForAccessPoints failure: $e")
        callback(null, e)
    }

}
