/*
 * Screen for picking boost level 1, 2 or 3 with three radio buttons and sending it through
 * DeviceControlPresenter. The presenter is built with this activity as its DeviceControlView and
 * is initialized after the layout is set. The screen closes when the onSettingComplete callback
 * fires or when the back button is tapped.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R

private const val TAG = "BoostActivity"
class BoostActivity: BaseActivity(), DeviceControlView {
    /**
     * These lazy view lookups work only after setContentView has run in onCreate.
     */
    private val cancelImageButton by lazy {
        findViewById<View>(R.id.back_image_button)
    }
    private val confirmImageButton by lazy {
        findViewById<View>(R.id.confirm_image_button)
    }

    private val h1RadioButton by lazy {
        findViewById<RadioButton>(R.id.h1_radio_button)
    }
    private val h2RadioButton by lazy {
        findViewById<RadioButton>(R.id.h2_radio_button)
    }
    private val h3RadioButton by lazy {
        findViewById<RadioButton>(R.id.h3_radio_button)
    }

    private val presenter = DeviceControlPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.boost)

        FirebaseCrashlytics.getInstance().log("enter BoostActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "BoostActivity")

        presenter.init()
        setViewListener()
    }

    private fun setViewListener() {
        cancelImageButton.setOnClickListener {
            finish()
        }
        confirmImageButton.setOnClickListener {
            // The three checks are independent, but the change listeners below keep at most one
            // button checked, so at most one setBoost call is made. With none checked, nothing is
            // sent.
            if(h1RadioButton.isChecked) {
                presenter.setBoost(1)
            }
            if(h2RadioButton.isChecked) {
                presenter.setBoost(2)
            }
            if(h3RadioButton.isChecked) {
                presenter.setBoost(3)
            }
        }
        // Each listener clears the other two when its own button becomes checked, which gives
        // radio-group behaviour.
        h1RadioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                h2RadioButton.isChecked = false
                h3RadioButton.isChecked = false
            }
        }
        h2RadioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                h1RadioButton.isChecked = false
                h3RadioButton.isChecked = false
            }
        }
        h3RadioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                h1RadioButton.isChecked = false
                h2RadioButton.isChecked = false
            }
        }
    }

    override fun onSettingComplete() {
        finish()
    }
}
