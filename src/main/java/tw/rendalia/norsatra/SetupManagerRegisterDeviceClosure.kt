/*
 * Success listener for device registration. It logs the success to Crashlytics and logcat and
 * passes the registered device to the callback with a null error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.error.AylaError
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerRegisterDeviceClosure(val callback: (AylaDevice?, AylaError?) -> Unit): Response.Listener<AylaDevice> {
    override fun onResponse(response: AylaDevice?) {
        FirebaseCrashlytics.getInstance().log("registerDevice success")
        Log.d(SetupManager.TAG, "registerDevice success")
        callback(response, null)
    }
}
