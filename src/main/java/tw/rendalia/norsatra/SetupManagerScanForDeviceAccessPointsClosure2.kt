/*
 * Error listener for the device access point scan. It logs the error to logcat and Crashlytics,
 * then reports a null device list with the error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerScanForDeviceAccessPointsClosure2(val callback: (List<SetupManager.Device>?, AylaError?) -> Unit): ErrorListener {
    override fun onErrorResponse(e: AylaError?) {
        Log.d(SetupManager.TAG, "scanForDeviceAccessPoints failure: $e")
        FirebaseCrashlytics.getInstance().log("scanForDeviceAccessPoints failure: $e")
        callback(null, e)
    }

}
