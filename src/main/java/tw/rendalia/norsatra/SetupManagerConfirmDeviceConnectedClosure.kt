/*
 * Success listener for the confirmDeviceConnected step. It writes the success to the Crashlytics
 * log and logcat, then passes the setup device to the callback with a null error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerConfirmDeviceConnectedClosure(val callback: (AylaSetupDevice?, AylaError?) -> Unit): Response.Listener<AylaSetupDevice> {
    override fun onResponse(response: AylaSetupDevice?) {
        FirebaseCrashlytics.getInstance().log("confirmDeviceConnected success")
        Log.d(SetupManager.TAG, "confirmDeviceConnected success")
        callback(response, null)
    }
}
