/*
 * Success listener for the device access point scan. It wraps each ScanResult in a new
 * SetupManager.Device, keeping the same order, and passes the list on with a null error.
 */
package tw.rendalia.norsatra

import android.net.wifi.ScanResult
import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.AylaError
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerScanForDeviceAccessPointsClosure(val callback: (List<SetupManager.Device>?, AylaError?) -> Unit): Response.Listener<Array<ScanResult>> {

    override fun onResponse(response: Array<ScanResult>) {
        Log.d(SetupManager.TAG, "scanForDeviceAccessPoints success")
        FirebaseCrashlytics.getInstance().log("scanForDeviceAccessPoints success")
        // An empty scan array yields an empty list, not null.
        val list = response.map {
            SetupManager.Device().apply {
                this.sr = it
            }
        }
        callback(list, null)
    }
}
