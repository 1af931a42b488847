/*
 * Keeps the device id from the screen's extras, tells whether the current user owns that device
 * and passes the id on to the next screen.
 */
package com.norsatra.flavor.presenter

import android.content.Intent
import com.norsatra.flavor.view.BaseView
import tw.rendalia.kikit.DeviceManager

class SettingPresenter(
    private val view: BaseView
) : BasePresenter() {

    private var deviceId: String? = null

    fun init() {
        view.getStringExtra("DEVICE_ID")?.let {
            deviceId = it
        }
    }

    /**
     * Gives false when the device can no longer be found; init must have set deviceId first.
     */
    fun sharable(): Boolean {
        var isOwner = false

        val device = DeviceManager.getInstance().findDevice(deviceId!!)
        if (device != null) {
            isOwner = device.isOwner
        }

        return isOwner
    }

    fun changeScreen(intent: Intent) {
        intent.putExtra("DEVICE_ID", deviceId)
        view.changeScreen(intent, false)
    }

}
