/*
 * Lets the user adjust a temperature calibration with a seekbar whose labelled steps depend on the
 * unit. Celsius has seven steps, labelled -3 to 3. Fahrenheit has thirteen positions, labelled -6
 * to 6 in steps of 2. The stored calibration ranges from 2 to 14. It is converted to a seekbar
 * position on load and converted back on confirm. The presenter calls onSettingComplete after
 * saving, and that closes the screen.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R

class SetUpActivity : BaseActivity(), DeviceControlView {

    private val cancelImageButton by lazy { findViewById<View>(R.id.back_image_button) }
    private val confirmImageButton by lazy { findViewById<View>(R.id.confirm_image_button) }

    private val tempTextView by lazy { findViewById<TextView>(R.id.temp_text_view) }
    /**
     * The ID comes from the tw.rendalia.kikit library's R rather than this app's R.
     */
    private val seekbar by lazy { findViewById<AppCompatSeekBar>(tw.rendalia.kikit.R.id.seekbar) }


    private val presenter = DeviceControlPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_up)
        FirebaseCrashlytics.getInstance().log("enter SetUpActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SetUpActivity")
        presenter.init()

        setViewListener()

        val celsius = presenter.isCelsius()
        // A max of 6 gives seven positions, one per label, while a max of 12 gives thirteen
        // positions, so every other position sits on a label.
        if (celsius) {
            seekbar.max = 6
        } else {
            seekbar.max = 12
        }
        val unit = if (celsius) "℃" else "℉"

        // The current temperature is truncated by toInt, not rounded, so 25.9 displays as 25.
        tempTextView.text = String.format("%d %s", presenter.getNowTemp().toInt(), unit)

        val valuesViewGroup = findViewById<ViewGroup>(R.id.values)
        // The code expects at least seven TextView children under values. Index i+3 maps -3..3
        // onto children 0..6, so the middle child reads 0.
        for (i in -3..3) {
            val value = if (celsius) i else i * 2
            val view = valuesViewGroup.getChildAt(i + 3) as TextView
            view.text = "$value"
        }

        // Calibration is clamped to 2..14 and mapped onto the seekbar range
        val calibration = presenter.getCalibration()
        // For example, a calibration of 9 in Celsius gives lessCap 7, and integer division turns
        // that into progress 3. In Fahrenheit the same value gives progress 7. A value of 20 is
        // capped at 14, which gives lessCap 12.
        val lessCap = (if (calibration >= 14) 14 else if (calibration <= 2) 2 else calibration) - 2
        seekbar.progress = if (celsius) lessCap / 2 else lessCap
    }

    private fun setViewListener() {
        cancelImageButton.setOnClickListener {
            onBackPressed()
        }

        confirmImageButton.setOnClickListener {
            setupDevice()
        }
    }

    private fun setupDevice() {
        // This reverses the load mapping. In Celsius, progress 3 becomes 3*2+2=8, so a stored odd
        // value such as 9 is saved back as 8. In Fahrenheit, progress 7 becomes 9.
        var value = seekbar.progress
        if (presenter.isCelsius()) value *= 2
        value += 2
        presenter.setCalibration(value)
    }

    override fun onSettingComplete() {
        finish()
    }

}
