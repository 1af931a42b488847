/*
 * Lets a presenter add, update, remove by id or clear NorsaTraDevice entries, and log out.
 */
package com.norsatra.flavor.view

import tw.rendalia.kikit.model.NorsaTraDevice

interface DeviceListActivityView: BaseView {
    fun addDeviceList(list: List<NorsaTraDevice>)
    fun clearDeviceList()
    fun updateDevice(device: NorsaTraDevice)
    fun removeDevice(deviceId: String?)
    fun logout()
}
