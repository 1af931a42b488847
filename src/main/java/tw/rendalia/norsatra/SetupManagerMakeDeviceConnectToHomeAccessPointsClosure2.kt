/*
 * Error listener for the same step. It writes a generic failure line to logcat and reports a null
 * status with the error.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaWifiStatus

internal class SetupManagerMakeDeviceConnectToHomeAccessPointsClosure2(val callback: (AylaWifiStatus?, AylaError?) -> Unit): ErrorListener {
    override fun onErrorResponse(e: AylaError?) {
        Log.d(SetupManager.TAG, "setup fail")
        callback(null, e)
    }
}
