/*
 * Error listener for device registration. It logs the failure, with the error text in Crashlytics
 * only, then calls back with a null device and the error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerRegisterDeviceClosure2(val callback: (AylaDevice?, AylaError?) -> Unit): ErrorListener {
    override fun onErrorResponse(e: AylaError?) {
        FirebaseCrashlytics.getInstance().log("registerDevice failure: $e")
        Log.d(SetupManager.TAG, "registerDevice failure")
        callback(null, e)
    }

}
