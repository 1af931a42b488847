/*
 * Lets a presenter push a DeviceDetail into the screen piece by piece, with one setter for each
 * status such as power, temperature, boost, hold, override, program or vacation. End times and the
 * device name arrive as ready-made text, and one flag chooses LAN or cloud mode.
 */
package com.norsatra.flavor.view

import tw.rendalia.kikit.model.DeviceDetail

interface MainActivityView : BaseView {

    fun setHeatCoolStatus(deviceDetail: DeviceDetail)
    fun setPowerStatus(deviceDetail: DeviceDetail)
    fun setTemperatureStatus(deviceDetail: DeviceDetail)
    fun setBoostStatus(deviceDetail: DeviceDetail)
    fun setBoostEndTime(text: String)
    fun setHoldStatus(deviceDetail: DeviceDetail)
    fun setOverrideStatus(deviceDetail: DeviceDetail)
    fun setOverrideEndTime(text: String)
    fun setProgramState(deviceDetail: DeviceDetail)
    fun setProgramEndTime(text: String)
    fun setVacationStatus(deviceDetail: DeviceDetail)
    fun setLanOrCloudMode(isFromCloud: Boolean)
    fun setDefaultScreenBeforeUpdate(detail: DeviceDetail)
    fun setDeviceName(name: String)
}
