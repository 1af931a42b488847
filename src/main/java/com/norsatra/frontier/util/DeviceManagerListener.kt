/*
 * Gives each Ayla device manager callback an empty body. A subclass overrides only the events it
 * handles, and every other event is ignored.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.change.ListChange
import com.aylanetworks.aylasdk.error.AylaError

// AylaDeviceManager.DeviceManagerListener with nothing done: override what is needed.
open class DeviceManagerListener : AylaDeviceManager.DeviceManagerListener {
    /**
     * Init results, including the map of failed devices, are dropped unless this is overridden.
     */
    override fun deviceManagerInitComplete(deviceFailures: MutableMap<String, AylaError>?) {}

    override fun deviceManagerInitFailure(error: AylaError?, failureState: AylaDeviceManager.DeviceManagerState?) {}

    override fun deviceListChanged(change: ListChange?) {}

    override fun deviceManagerError(error: AylaError?) {}

    override fun deviceManagerStateChanged(oldState: AylaDeviceManager.DeviceManagerState?, newState: AylaDeviceManager.DeviceManagerState?) {}
}
