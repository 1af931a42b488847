/*
 * Success listener for connecting the phone to a new device's network. It logs the current SSID,
 * records the finish time and duration in Crashlytics, stores the returned setup device on the
 * shared SetupManager, and then forwards it to the callback.
 */
package tw.rendalia.norsatra

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class SetupManagerConnectToNewDeviceInnerClosure(val manager: SetupManager, val context: Context,
                                        val startTime: Long,
                                        val callback: (AylaSetupDevice?, AylaError?) -> Unit): Response.Listener<AylaSetupDevice> {

    override fun onResponse(response: AylaSetupDevice?) {
        Log.d(SetupManager.TAG, "connect device success")
        manager.logCurrentSSID(context)

        val endTime = System.currentTimeMillis()

        FirebaseCrashlytics.getInstance().setCustomKey("connect_new_device_network_success_time_millis", endTime)
        // The duration is measured from the caller's startTime: a start of 1000 and an end of 4500
        // record 3500 ms.
        FirebaseCrashlytics.getInstance().setCustomKey("connect_new_device_network_time_millis", endTime - startTime)
        FirebaseCrashlytics.getInstance().log("connectToNewDevice success during: ${endTime - startTime}")
        FirebaseCrashlytics.getInstance().log("connectToNewDevice success")
        Log.d(SetupManager.TAG, "connectToNewDevice success")
        // This is set before the callback runs, so code reached from the callback already sees the
        // new setup device.
        manager.setupDevice = response
        callback(response, null)
    }
}
