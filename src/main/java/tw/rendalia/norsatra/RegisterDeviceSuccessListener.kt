/*
 * On a successful registration response, logs the device to Crashlytics and logcat, then calls the
 * callback with null, which marks success in the callback shape that RegisterDeviceErrorListener
 * also uses.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RegisterDeviceSuccessListener<T>(private val callback: (Any?) -> Unit) : Response.Listener<AylaDevice> {
    override fun onResponse(device: AylaDevice?) {
        FirebaseCrashlytics.getInstance().log("registerDevice success: $device")
        Log.d(AylaBLEWifiSetupManager.TAG, "registerDevice success:  $device")
        callback(null)
    }
}
