/*
 * Drives a screen that switches a device between a P6 and a P4 setting. init reads the device id
 * from the screen's extras, looks the device up and marks its current setting, and
 * changeToP4Setting or changeToP6Setting send key "111" with value 3 or 1 behind a loading
 * spinner. On success the spinner is cleared only by the change listener that onResume registers,
 * when a detail change reports key "111". onPause removes that listener and drops the device, and
 * onResume needs deviceId already set by init.
 */
package com.norsatra.flavor.presenter

import android.content.Intent
import android.util.Log
import com.norsatra.flavor.view.ProgramTypeAActivityView
import tw.rendalia.kikit.DeviceChangeListener
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.model.NorsaTraDevice

private const val TAG = "ProgramTypeAPresenter"

class ProgramTypeAPresenter(
    private val view: ProgramTypeAActivityView
) : BasePresenter() {

    /**
     * Kept across pause and resume so onResume can look the device up again after onPause clears
     * it.
     */
    private var deviceId: String? = null
    private var device: NorsaTraDevice? = null

    fun init() {
        // initial the view content
        view.getStringExtra("DEVICE_ID")?.let {
            deviceId = it
            DeviceManager.getInstance().findDevice(it)?.let { regionalDevice ->
                device = regionalDevice
                // device type 1 is P6, type 3 is P4
                when (Integer.parseInt(device!!.type!!)) {
                    1 -> view.selectP6()
                    3 -> view.selectP4()
                }
            }
        }
    }

    fun changeScreen(intent: Intent) {
        // Forwards the device id so the next screen can find the same device.
        intent.putExtra("DEVICE_ID", deviceId)
        view.changeScreen(intent, false)
    }

    fun changeToP4Setting() {
        view.showLoadingProgress()
        // The empty success callback leaves the spinner showing; it is dismissed from
        // onDetailChanged once the device reports the change.
        device?.sendCommand(
            "111", 3, successListener = {
            }, errorListener = {
                view.dismissLoadingProgress()
                view.showError(it)
            })
    }

    fun changeToP6Setting() {
        view.showLoadingProgress()
        device?.sendCommand(
            "111", 1, successListener = {
            }, errorListener = {
                view.dismissLoadingProgress()
                view.showError(it)
            })
    }

    fun onPause() {
        device!!.setDeviceChangedListener(null)
        // Cleared so that onResume fetches a fresh device and marks its setting again.
        device = null
    }

    fun onResume() {
        device = DeviceManager.getInstance().findDevice(deviceId!!)
        when (Integer.parseInt(device!!.type!!)) {
            1 -> view.selectP6()
            3 -> view.selectP4()
        }
        device?.setDeviceChangedListener(object : DeviceChangeListener {
            override fun onNetworkStatusChanged(status: Boolean) {
            }

            override fun onDetailChanged(keys: List<String>) {
                Log.d(TAG, keys.toString())
                // Any reported key list that contains "111", such as ["111", "x"], ends the wait.
                if (null != keys.find { it == "111" }) {
                    view.dismissLoadingProgress()
                    view.onSettingComplete()
                }
            }

            override fun onRemoved() {

            }
        })
    }
}
