/*
 * Drives the main device screen. init reads the device id from the view, and onStart must follow
 * it, because onStart force-unwraps that id to look up the device, pushes its detail to the view,
 * computes the next program period's end times and registers a change listener that repeats both
 * refreshes. onStop removes the listener and clears the device, so callbacks that arrive later
 * return early. User actions send coded commands to the device, and temperature limits follow the
 * device's Celsius flag.
 */
package com.norsatra.flavor.presenter

import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.norsatra.flavor.view.MainActivityView
import tw.rendalia.kikit.DeviceChangeListener
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.ProgramHelper
import tw.rendalia.kikit.model.DeviceDetail
import tw.rendalia.kikit.model.NorsaTraDevice

private const val TAG = "MainActivityPresenter"

class MainActivityPresenter(private val view: MainActivityView) : BasePresenter(), LifecycleObserver {

    private var device: NorsaTraDevice? = null
    private var deviceId: String? = null

    /**
     * Get the device id from intent
     */
    fun init() {
        // When the extra is missing, the elvis return skips the assignment and leaves deviceId
        // unchanged.
        deviceId = view.getStringExtra("DEVICE_ID") ?: return
    }

    val isCelsius: Boolean get() {
        // This throws if the device or its detail is null, so MAX_TEMP, MIN_TEMP and
        // setTemperature only work once onStart has found the device.
        return device?.detail?.isCelsius!!
    }

    val MAX_TEMP: Double get() {
        return if (!isCelsius) {
            95.0
        } else {
            35.0
        }
    }

    val MIN_TEMP: Double get() {
        return if (!isCelsius) {
            40.0
        } else {
            5.0
        }
    }

    val TEMP_ADD: Double get() {
        return 1.0
    }

    val setTemperature: Double get() {
        return getHold()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(owner: LifecycleOwner) {
        // This fails with a null-pointer exception if init never stored an id.
        device = DeviceManager.instance.findDevice(deviceId!!)
        if (device == null) return
        view.setDeviceName(device!!.name)
        updateDetail(device!!.detail)
        getNextPeriod()
        view.setDeviceName(device!!.name)

        device?.setDeviceChangedListener(object : DeviceChangeListener {
            override fun onNetworkStatusChanged(isLanActive: Boolean) {
            }

            override fun onRemoved() {
            }

            override fun onDetailChanged(changedUpdateCodeList: List<String>) {
                if (device == null) return

                // Only update codes "103" and "17" refresh the screen; all other codes are
                // ignored.
                if (changedUpdateCodeList.contains("103") || changedUpdateCodeList.contains("17")) {
                    updateDetail(device!!.detail)
                    getNextPeriod()
                }
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
        device?.setDeviceChangedListener(null)
        device = null
    }

    private fun getNextPeriod() {
        // The callback rechecks device because onStop may have cleared it before the result
        // arrives.
        ProgramHelper.getNextPeriodWith(device!!) { period, ex ->
            if (device == null) return@getNextPeriodWith
            Log.d(TAG, "nextPeriod: $period")

            // No next period: show placeholders for the end times
            if (period == null) {
                view.setOverrideEndTime("----")
                view.setBoostEndTime("----")
                return@getNextPeriodWith
            }

            // calculate and update override and program end time
            var meridies = if (period.hour >= 12) "PM" else "AM"

            // Converts the 24-hour value to a 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM, 13
            // becomes 1 PM.
            val overrideHour = when (period.hour) {
                0 -> 12
                in 13..23 -> period.hour - 12
                else -> period.hour
            }

            val overrideTime = String.format("%02d:%02d %s", overrideHour, period.minute, meridies)
            view.setOverrideEndTime(overrideTime)
            view.setProgramEndTime(overrideTime)

            // calculate and update boost end time
            var boostHour: Int
            // Adds the device's boost hours to the period hour. For example, hour 22 plus 3 gives
            // 25, and 25 % 24 = 1 selects AM. The else branch then gives hour 1, so the text is
            // "01:mm AM". A sum of exactly 24 shows 12 AM.
            val boostClock = period.hour + device!!.detail?.newBoostClock!!.toInt()
            meridies = if (boostClock % 24 >= 12) "PM" else "AM"

            when (boostClock) {
                0 -> {
                    boostHour = 12
                }
                in 1..12 -> {
                    boostHour = boostClock
                }
                in 13..23 -> {
                    boostHour = boostClock - 12
                }
                else -> {
                    boostHour = if (boostClock == 24) 12 else boostClock - 24
                    meridies = "AM"
                }
            }

            val boostTime = String.format("%02d:%02d %s", boostHour, period.minute, meridies)
            view.setBoostEndTime(boostTime)
        }
    }

    private fun updateDetail(deviceDetail: DeviceDetail?) {
        if (deviceDetail == null) return
        view.setDefaultScreenBeforeUpdate(deviceDetail)
        view.setTemperatureStatus(deviceDetail)
        view.setHeatCoolStatus(deviceDetail)
        view.setVacationStatus(deviceDetail)
        view.setHoldStatus(deviceDetail)
        view.setBoostStatus(deviceDetail)
        view.setOverrideStatus(deviceDetail)
        view.setPowerStatus(deviceDetail)
        view.setLanOrCloudMode(device!!.isLanModeActive == true)
        view.setProgramState(deviceDetail)
    }

    fun switchPower() {
        device?.power?.let {
            // Sends the inverse of the current power flag. Nothing is sent when power is unknown,
            // and both callbacks are empty, so a failure is silent.
            device?.sendCommand("1", !it, {
            }, {
            })
        }
    }

    fun cancelBoost() {
        // As with the other cancel commands, the result is ignored.
        device?.sendCommand("105", 0x00, {
        }, {
        })
    }

    fun cancelVacation() {
        device?.sendCommand("112", "0000000000", {
        }, {
        })
    }

    fun setOverride(temp: Double) {
        val deviceTemp = temp*10

        // Encodes whole degrees and tenths as two hex bytes. For example, 22.5 becomes 225.0, then
        // 22 and 5, then "1605".
        val hex = String.format("%02X%02X", (deviceTemp / 10).toInt(), (deviceTemp % 10).toInt())

        device?.sendCommand("109", hex, {
        }, {
            // Only override failures are reported; this assumes the view showed a loading
            // indicator.
            view.dismissLoadingProgress()
            view.showError(it)
        })
    }

    fun cancelOverride() {
        device?.sendCommand("109", "0000", {
        }, {
        })
    }

    fun cancelHold() {
        device?.sendCommand("108", "0000", {
        }, {
        })
    }

    private fun getHold(): Double {
        var startTemp = device?.detail?.tempLimitStart!!
        var endTemp = device?.detail?.tempLimitEnd!!

        // Falls back to the override start and end bytes when the limit start byte has its high
        // bit set or is zero.
        if (startTemp.toInt() and 0x80 != 0 || startTemp == 0x00.toByte()) {
            startTemp = device?.detail?.tempOverrideStart!!
            endTemp = device?.detail?.tempOverrideEnd!!
        }

        // Treats start as whole degrees and end as tenths, so 22 and 5 give 22.5.
        return startTemp + endTemp / 10.0
    }

    fun changeScreen(intent: Intent) {
        // Forwards the device id so the next screen can look up the same device; after onStop the
        // id is null.
        intent.putExtra("DEVICE_ID", device?.id)
        view.changeScreen(intent, finishSelf = false)
    }
}
