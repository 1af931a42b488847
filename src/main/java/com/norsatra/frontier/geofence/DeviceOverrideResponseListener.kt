/*
 * Runs after an Ayla login succeeds and pushes an override value to one device. It takes the
 * device manager of the named session, registers a listener and then calls fetchDevices. Once the
 * manager reports Ready, the listener finds the device whose DSN equals deviceId, wraps it in
 * NorsaTraDevice and writes the set_override property with the command the helper builds from
 * overrideValue. The write's success or failure is only recorded in the Crashlytics log.
 */
package com.norsatra.frontier.geofence

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.auth.AylaAuthorization
import com.aylanetworks.aylasdk.change.ListChange
import com.aylanetworks.aylasdk.error.AylaError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.frontier.moudle.NorsaTraDevice

class DeviceOverrideResponseListener(
    private val helper: GeoFencingHelper,
    private val sessionName: String,
    private val deviceId: String,
    private val overrideValue: Double) : Response.Listener<AylaAuthorization> {

    override fun onResponse(response: AylaAuthorization?) {
        Log.d(TAG, "getProgramSetting login success")
        // The session is looked up by sessionName; the authorization passed to this callback is
        // not read.
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager(sessionName)
        val deviceManager: AylaDeviceManager = sessionManager.deviceManager
        Log.d(TAG, "device manger status ${deviceManager.state}")
        val lstnr: AylaDeviceManager.DeviceManagerListener = object : AylaDeviceManager.DeviceManagerListener {
            override fun deviceManagerInitComplete(deviceFailures: Map<String, AylaError>) {
                Log.d(TAG, "deviceManagerInitComplete:$deviceFailures")
            }

            override fun deviceManagerInitFailure(
                error: AylaError,
                failureState: AylaDeviceManager.DeviceManagerState
            ) {
                Log.d(TAG, "deviceManagerInitFailure:$error:$failureState")
            }

            override fun deviceListChanged(change: ListChange) {
                Log.d(TAG, "deviceListChanged:$change")
            }

            override fun deviceManagerError(error: AylaError) {
                Log.d(TAG, "deviceManagerError:$error")
            }

            override fun deviceManagerStateChanged(
                oldState: AylaDeviceManager.DeviceManagerState,
                newState: AylaDeviceManager.DeviceManagerState
            ) {
                Log.d(TAG, "deviceManagerStateChanged:$oldState:$newState")
                // Devices are only looked up once the manager is Ready; any other state leaves the
                // work to a later transition.
                if (newState != AylaDeviceManager.DeviceManagerState.Ready) return

                // Takes the first device whose dsn equals the deviceId constructor argument.
                val device = deviceManager.devices.find { d ->
                    d.dsn == deviceId
                }
                Log.d(TAG, "found device: ${device?.productName ?: "null"}")
                // With no match nothing is sent, and nothing is reported beyond the debug line
                // above.
                if (device == null) return

                val kd = NorsaTraDevice(device)
                // The property value comes from helper.getTempCommand, and both callbacks only
                // log, so a failed write is not retried here.
                kd.setProperty("set_override", helper.getTempCommand(overrideValue), {
                    FirebaseCrashlytics.getInstance().log("setDeviceOverride set override success")
                }, {
                    FirebaseCrashlytics.getInstance().log("setDeviceOverride set override error $it")
                })
            }
        }
        // The listener is registered before the Ready check and fetchDevices, so a state change
        // caused by the fetch still reaches it.
        deviceManager.addListener(lstnr)
        // The manager may already be ready, in which case no state change will be reported
        if (deviceManager.state === AylaDeviceManager.DeviceManagerState.Ready) lstnr.deviceManagerStateChanged(
            deviceManager.state,
            deviceManager.state
        )
        deviceManager.fetchDevices()
    }

    companion object {
        private const val TAG = "GeoFencingHelper"

    }
}
