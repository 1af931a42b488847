/*
 * Lets the user pick a fan speed (auto, low, medium or high) for the application's current device
 * and writes that choice to it. onCreate reads the device detail to preselect a button. The click
 * listeners change nowSelected and redraw through refreshView. confirm sends two property writes
 * one after the other, and the second starts only after the first succeeds. A spinner appears
 * before the writes and goes away on the first error or after the second write; an error shows an
 * alert and success closes the screen.
 */
package com.norsatra.frontier.activity.heatCool

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.Constants
import com.norsatra.frontier.MyApplication
import com.norsatra.frontier.R
import com.norsatra.frontier.moudle.DeviceDetail
import com.norsatra.frontier.moudle.NorsaTraDevice
import com.norsatra.frontier.view.SafeProgressDialog
import tw.rendalia.norsatra.AlertHelper

class FanSpeedSettingActivity : Activity() {

    // properties
    private var mProgress: SafeProgressDialog? = null
    private var myApplication: MyApplication? = null

    /**
     * Holds one of the companion codes 0 to 3. It starts as AUTO, so a speed state that onCreate
     * does not match leaves auto selected.
     */
    var nowSelected = AUTO

    private val currentDevice: NorsaTraDevice?
        get() {
            return myApplication?.device2
        }

    // lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_speed_setting)

        setOnClickListeners()
        // This must run before currentDevice is read on the next line, because the getter returns
        // null until myApplication is set and the !! would then throw.
        myApplication = application as MyApplication
        val d = currentDevice!!.deviceDetail
        Log.d(TAG, "fan mode: ${d.getFanStateSpeed()}")
        when (d.getFanStateSpeed()) {
            DeviceDetail.FAN_STATE_SPEED_LOW -> nowSelected = LOW
            DeviceDetail.FAN_STATE_SPEED_MEDIUM -> nowSelected = MEDIUM
            DeviceDetail.FAN_STATE_SPEED_HIGH -> nowSelected = HIGH
        }
        // Auto overrides any speed matched above, so a device that reports auto together with a
        // speed shows the auto button.
        if (d.isFanAuto()) {
            nowSelected = AUTO
        }
        refreshView()
    }

    // setup
    private fun setOnClickListeners() {
        findViewById<ImageView>(R.id.fanAuto).setOnClickListener {
            nowSelected = AUTO
            refreshView()
        }
        findViewById<ImageView>(R.id.fanLow).setOnClickListener {
            nowSelected = LOW
            refreshView()
        }
        findViewById<ImageView>(R.id.fanMedium).setOnClickListener {
            nowSelected = MEDIUM
            refreshView()
        }
        findViewById<ImageView>(R.id.fanHigh).setOnClickListener {
            nowSelected = HIGH
            refreshView()
        }

        findViewById<ImageView>(R.id.confirmBtn).setOnClickListener {
            confirm()
        }
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            finish()
        }
    }

    // AC

    private fun refreshView() {
        val d = currentDevice!!.deviceDetail
        Log.d(TAG, "fan mode: ${d.getFanStateSpeed()}")
        // All four buttons are cleared first, so only the button for nowSelected stays selected.
        reset()
        when (nowSelected) {
            AUTO -> findViewById<ImageView>(R.id.fanAuto).isSelected = true
            LOW -> findViewById<ImageView>(R.id.fanLow).isSelected = true
            MEDIUM -> findViewById<ImageView>(R.id.fanMedium).isSelected = true
            HIGH -> findViewById<ImageView>(R.id.fanHigh).isSelected = true
        }

        // INVISIBLE hides medium and high but keeps their layout space, so the remaining buttons
        // do not shift.
        if (d.isFanSpeedChangeable()) {
            findViewById<ImageView>(R.id.fanMedium).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fanHigh).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.fanMedium).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.fanHigh).visibility = View.INVISIBLE
        }
    }

    private fun reset() {
        findViewById<ImageView>(R.id.fanAuto).isSelected = false
        findViewById<ImageView>(R.id.fanLow).isSelected = false
        findViewById<ImageView>(R.id.fanMedium).isSelected = false
        findViewById<ImageView>(R.id.fanHigh).isSelected = false
    }

    // logic
    private fun confirm() {
        showLoading()
        // first write: 0x20 with auto (1) or manual (2); second write: 0x30 with the selected speed
        val propCalibrationVal = 0x20 or if (nowSelected == AUTO) 1 else 2
        createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION, propCalibrationVal) { datapoint, e ->
            if (e != null) {
                dismissLoading()
                // The alert is posted to the UI thread because this code runs inside the property
                // callback.
                runOnUiThread { AlertHelper.showErrorAlert(this, e.localizedMessage) }
            } else {
                // The selected code goes in the low bits, so HIGH (3) gives 0x33 and AUTO gives
                // 0x30. Both writes use the same property key.
                val propFanSpeedVal = 0x30 or nowSelected
                createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION, propFanSpeedVal) { datapoint, e ->
                    dismissLoading()
                    if (e != null) {
                        runOnUiThread { AlertHelper.showErrorAlert(this, e.localizedMessage) }
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    // network
    fun createDatapointAsync(
        propName: String, propValue: Any,
        completion: (AylaDatapoint<Any>?, Exception?) -> Unit
    ) {
        // Turns setProperty's separate success and error callbacks into one completion, with the
        // datapoint or the error as its non-null argument. If myApplication or device2 is null,
        // nothing is sent and completion is never called.
        myApplication?.device2?.setProperty(propName, propValue, { datapoint: AylaDatapoint<Any>? ->
            completion(datapoint, null)
        }, { err ->
            completion(null, err)
        })
    }

    // helper
    protected fun showLoading() {
        // Any earlier dialog is dismissed first, so a repeated confirm does not stack spinners.
        mProgress?.dismiss()
        mProgress = SafeProgressDialog(this)
        mProgress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        mProgress!!.setMessage(resources.getText(R.string.progress_loading))
        // The dialog is not cancelable, so the user cannot dismiss it while the writes are
        // running.
        mProgress!!.setCancelable(false)
        mProgress!!.show()
    }

    fun dismissLoading() {
        mProgress?.dismiss()
    }

    companion object {
        private var TAG = "FanSpeedSettingAct"

        /**
         * These codes pick the button in refreshView and also form the low bits of the second
         * write in confirm.
         */
        private const val AUTO = 0
        private var LOW = 1
        private var MEDIUM = 2
        private var HIGH = 3
    }
}
