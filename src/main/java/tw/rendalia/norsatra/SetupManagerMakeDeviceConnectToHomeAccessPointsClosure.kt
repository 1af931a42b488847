/*
 * Success listener that hands the device's reported Wi-Fi status to the callback with a null
 * error, without logging.
 */
package tw.rendalia.norsatra

import com.android.volley.Response
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.setup.AylaWifiStatus

internal class SetupManagerMakeDeviceConnectToHomeAccessPointsClosure(val callback: (AylaWifiStatus?, AylaError?) -> Unit): Response.Listener<AylaWifiStatus> {
    override fun onResponse(response: AylaWifiStatus?) {
        callback(response, null)
    }
}
