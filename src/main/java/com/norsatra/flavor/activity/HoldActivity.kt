/*
 * Lets the user pick a hold temperature and send it to the device through DeviceControlPresenter.
 * onCreate initializes the presenter, reads the current hold value into defaultTemp, shows it, and
 * then wires up the buttons. The plus and minus buttons change defaultTemp by the presenter's
 * step, kept within MIN_TEMP and MAX_TEMP, either once per tap or repeatedly during a long press.
 * The isAutoAdd and isAutoMinus flags track those long presses. Confirm hands defaultTemp to the
 * presenter, and the screen closes on cancel or on onSettingComplete.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R

class HoldActivity : BaseActivity(), DeviceControlView {

    private val defaultTempTextView: TextView by lazy { findViewById<TextView>(R.id.default_start_temperature_text_view) }
    private val cancelImageButton: View by lazy { findViewById<View>(R.id.back_image_button) }
    private val confirmImageButton: View by lazy { findViewById<View>(R.id.confirm_image_button) }
    private val plusImageButton: ImageView by lazy { findViewById<ImageView>(R.id.plus_image_button) }
    private val minusImageButton: ImageView by lazy { findViewById<ImageView>(R.id.minus_image_button) }
    private val startTempCustomTextView: TextView by lazy { findViewById<TextView>(R.id.start_temperature_text_view) }
    /**
     * This is the working temperature the buttons edit, and it only reaches the device when
     * confirm is pressed.
     */
    var defaultTemp: Double = 0.0
    var isAutoAdd = false
    var isAutoMinus = false
    val presenter: DeviceControlPresenter = DeviceControlPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hold)

        FirebaseCrashlytics.getInstance().log("enter HoldActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "HoldActivity")

        presenter.init()
        defaultTemp = presenter.getHold()
        setDefaultTempText()
        setViewListener()

    }

    fun setViewListener() {
        cancelImageButton.setOnClickListener {
            finish()
        }
        confirmImageButton.setOnClickListener {
            presenter.setHold(defaultTemp)
        }
        plusImageButton.setOnClickListener {
            // The bound is checked before stepping, so a tap never starts from a value at or above
            // MAX_TEMP.
            if (defaultTemp < presenter.MAX_TEMP) {
                defaultTemp += presenter.TEMP_ADD
                showTemp()
            }
        }
        // Returning false leaves the event unconsumed, so normal click and long-click handling
        // still run. This listener only watches for the finger lifting or the gesture being
        // cancelled, which ends the repeat loop.
        plusImageButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (isAutoAdd) {
                    isAutoAdd = false
                }
            }
            false
        }
        // Long press keeps raising the temperature every 100 ms until released or the maximum is reached
        plusImageButton.setOnLongClickListener { v ->
            isAutoAdd = true
            // The handler is created inside a view listener on the UI thread, so each repeat runs
            // on the main looper and can update the text view directly.
            val handler = Handler()
            handler
                    .postDelayed(object : Runnable {
                        override fun run() {
                            if (defaultTemp >= presenter.MAX_TEMP) {
                                isAutoAdd = false
                            } else {
                                defaultTemp += presenter.TEMP_ADD
                            }
                            showTemp()
                            // The runnable reschedules itself only while the flag stays set, so
                            // clearing it on release or at the limit ends the chain.
                            if (isAutoAdd) {
                                handler.postDelayed(this, 100)
                            }
                        }
                    }, 100)
            // Returning true consumes the long press, so lifting the finger does not also fire the
            // click listener and add an extra step.
            true
        }
        minusImageButton.setOnClickListener {
            if (defaultTemp > presenter.MIN_TEMP) {
                defaultTemp -= presenter.TEMP_ADD
                showTemp()
            }
        }
        minusImageButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                isAutoMinus = false
            }
            false
        }
        // Long press keeps lowering the temperature every 100 ms until released or the minimum is reached
        minusImageButton.setOnLongClickListener { v ->
            isAutoMinus = true
            val handler = Handler()
            handler
                    .postDelayed(object : Runnable {
                        override fun run() {
                            if (defaultTemp <= presenter.MIN_TEMP) {
                                isAutoMinus = false
                            } else {
                                defaultTemp -= presenter.TEMP_ADD
                            }
                            showTemp()
                            if (isAutoMinus) {
                                handler.postDelayed(this, 100)
                            }
                        }
                    }, 100)
            // As with plus, returning true keeps the release from also counting as a tap.
            true
        }
    }

    private fun setDefaultTempText() {
        // Multiplying by 10 and then integer-dividing by 10 keeps only the whole number. For
        // example, 72.6 becomes 726 and then 72, so decimals are never shown.
        val temp = (defaultTemp * 10).toInt() / 10
        val text = temp.toString() + if (presenter.isCelsius()) " ℃" else " ℉"
        startTempCustomTextView.text = text
        // Both views start with the same text, but later changes go through showTemp, which
        // updates only the adjustable view, so defaultTempTextView keeps the starting value.
        defaultTempTextView.text = text
    }

    fun showTemp() {
        val temp = (defaultTemp * 10).toInt() / 10
        val text = temp.toString() + if (presenter.isCelsius()) " ℃" else " ℉"
        startTempCustomTextView.text = text
    }

    /**
     * This DeviceControlView callback closes the screen when a setting is reported complete.
     */
    override fun onSettingComplete() {
        finish()
    }
}
