/*
 * Lets the user pick heat, cool or auto for the application's current device and writes that
 * choice back to the device. onCreate first stores the application object, since currentDevice
 * reads through it, then maps the device's system mode onto nowSelected. Button taps change
 * nowSelected and refreshView redraws which button is highlighted. confirm shows a spinner and
 * sends the choice through createDatapointAsync, which folds setProperty's success and failure
 * callbacks into one completion. That completion shows an alert on error and closes the screen on
 * success.
 */
package com.norsatra.frontier.activity.heatCool

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.Constants
import com.norsatra.frontier.MyApplication
import com.norsatra.frontier.R
import com.norsatra.frontier.moudle.DeviceDetail
import com.norsatra.frontier.moudle.NorsaTraDevice
import com.norsatra.frontier.view.SafeProgressDialog
import tw.rendalia.norsatra.AlertHelper

class ModeSettingActivity : Activity() {
    private var nowSelected = HEAT
    private var myApplication: MyApplication? = null
    private var mProgress: SafeProgressDialog? = null

    private val currentDevice: NorsaTraDevice?
        get() = myApplication?.device2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mode_setting)

        setOnClickListeners()
        myApplication = application as MyApplication
        // Throws if the application has no device2.
        val device = currentDevice!!

        Log.d(TAG, "system mode: ${device.deviceDetail.systemMode}")

        // There is no else branch, so any other system mode keeps the HEAT default.
        when (device.deviceDetail.systemMode) {
            DeviceDetail.SYSTEM_MODE_HEAT_ONLY -> nowSelected = HEAT
            DeviceDetail.SYSTEM_MODE_COOL_ONLY -> nowSelected = COOL
            DeviceDetail.SYSTEM_MODE_AUTO_HEAT, DeviceDetail.SYSTEM_MODE_AUTO_COOL -> nowSelected = AUTO
        }

        refreshView()
    }

    private fun setOnClickListeners() {
        findViewById<ImageView>(R.id.coolBtn).setOnClickListener {
            nowSelected = COOL
            refreshView()
        }
        findViewById<ImageView>(R.id.heatBtn).setOnClickListener {
            nowSelected = HEAT
            refreshView()
        }
        findViewById<ImageView>(R.id.autoBtn).setOnClickListener {
            nowSelected = AUTO
            refreshView()
        }
        findViewById<ImageView>(R.id.confirmBtn).setOnClickListener {
            confirm()
        }
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            finish()
        }
    }

    private fun refreshView() {
        // Clearing all three first leaves exactly one button selected after the when below.
        reset()
        when (nowSelected) {
            HEAT -> findViewById<ImageView>(R.id.heatBtn).isSelected = true
            COOL -> findViewById<ImageView>(R.id.coolBtn).isSelected = true
            AUTO -> findViewById<ImageView>(R.id.autoBtn).isSelected = true
        }
    }

    private fun reset() {
        findViewById<ImageView>(R.id.coolBtn).isSelected = false
        findViewById<ImageView>(R.id.heatBtn).isSelected = false
        findViewById<ImageView>(R.id.autoBtn).isSelected = false
    }

    private fun confirm() {
        showLoading()
        // The selected mode is sent with the 0x10 flag set
        val result = nowSelected or 0x10
        Log.d(TAG, "confirm did clicked")

        createDatapointAsync(
            Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION,
            result
        ) { response, error ->
            Log.d(TAG, "confirm finish")
            // The dialog and the alert are UI work, so both are posted with runOnUiThread to work
            // from whichever thread the callback arrives on.
            runOnUiThread { dismissLoading() }
            // The screen closes only when error is null; on failure it stays open so the user can
            // try again.
            error?.let {
                runOnUiThread {
                    AlertHelper.showErrorAlert(this, it.localizedMessage)
                }
            } ?: finish()
        }
    }

    /**
     * Exactly one of the two arguments passed to completion is non-null, depending on which
     * setProperty callback fired.
     */
    private fun createDatapointAsync(propName: String, propValue: Any, completion: (AylaDatapoint<Any>?, Exception?) -> Unit) {
        val device = myApplication!!.device2
        device!!.setProperty(propName, propValue,
            { datapoint -> completion(datapoint, null) },
            { error -> completion(null, error) }
        )
    }

    protected fun showLoading() {
        // An earlier dialog is dismissed first, so only the newest one is kept in mProgress.
        mProgress?.dismiss()
        mProgress = SafeProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(resources.getText(R.string.progress_loading))
            // The dialog cannot be cancelled, so the spinner stays up until the request's
            // completion dismisses it.
            setCancelable(false)
            show()
        }
    }

    internal fun dismissLoading() {
        mProgress?.dismiss()
    }

    companion object {
        private const val TAG = "ModeSettingActivity"
        private const val HEAT = 0
        private const val COOL = 1
        private const val AUTO = 2
    }
}
