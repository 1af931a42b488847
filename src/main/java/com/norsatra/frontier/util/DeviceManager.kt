/*
 * Wraps the Ayla SDK device manager for the session named by AccountManager, turning its devices
 * into NorsaTraDevice objects and reporting outcomes through the app's SuccessListener and
 * ErrorListener callbacks. Callers go through the lazily created singleton instance. getDeviceList
 * looks up the SDK manager again on every call and may answer at once or later, once the manager
 * reaches Ready. deleteDevice skips the manager and asks the wrapped Ayla device to unregister
 * itself.
 */
package com.norsatra.frontier.util

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.norsatra.frontier.moudle.NorsaTraDevice

/**
 *
 * 设备管理类
 *
 */

class DeviceManager private constructor(){

    /**
     * Returns null when the SDK has no session under AccountManager.sessionName, for example
     * before sign-in, so every caller must handle a missing manager.
     */
    private fun getDeviceManager(): AylaDeviceManager? {
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager(AccountManager.sessionName)

        return if (sessionManager == null) {
            null
        } else sessionManager.deviceManager

    }

    /**
     * Get all devices
     *
     * @param successListener success listener
     * @param errorListener error listener
     */
    fun getDeviceList(successListener: SuccessListener<List<NorsaTraDevice>>?, errorListener: ErrorListener?) {
        // With no session, only the error callback fires and the success callback is never called.
        val deviceManager = getDeviceManager() ?: run {
            errorListener?.onError(Exception("Cannot get device manager"))
            return
        }


        // When the manager is already Ready, the list is mapped and delivered synchronously on the
        // caller's thread, and no listener is registered.
        if (deviceManager!!.state === AylaDeviceManager.DeviceManagerState.Ready) {
            successListener?.onSuccess(deviceManager.devices.map { NorsaTraDevice(it) })
            return
        }

        // Wait until the device manager becomes ready, then deliver the list once
        deviceManager!!.addListener(object : DeviceManagerListener() {
            override fun deviceManagerStateChanged(
                oldState: AylaDeviceManager.DeviceManagerState?,
                newState: AylaDeviceManager.DeviceManagerState?
            ) {
                if (newState === AylaDeviceManager.DeviceManagerState.Ready) {
                    successListener?.onSuccess(deviceManager.devices.map {
                        NorsaTraDevice(
                            it
                        )
                    })
                    // Removing the listener here stops later state changes from delivering the
                    // list again.
                    deviceManager.removeListener(this)
                }
            }

            override fun deviceManagerInitFailure(
                error: AylaError?,
                failureState: AylaDeviceManager.DeviceManagerState?
            ) {
                // A null SDK error is replaced by a generic Exception so errorListener always gets
                // a value; after either callback the listener is removed, so it reports at most
                // one outcome.
                errorListener?.onError(error ?: Exception("Device manager error"))
                deviceManager.removeListener(this)
            }
        })
    }

    /**
     * The SDK returns an empty response on success, so successListener receives null; SDK errors
     * are passed to errorListener unchanged.
     */
    fun deleteDevice(
        device: NorsaTraDevice,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        val aylaDevice = device.aylaDevice
        aylaDevice.unregister(
            Response.Listener<AylaAPIRequest.EmptyResponse> {
                successListener?.onSuccess(null)
            },
            com.aylanetworks.aylasdk.error.ErrorListener {
                errorListener?.onError(it)
            }
        )
    }

    companion object {
        private const val sessionName = "xxx"
        private const val TAG = "DeviceManager"

        @JvmStatic
        val instance: DeviceManager by lazy { DeviceManager() }
    }

}
