/*
 * Lets the user pick Celsius or Fahrenheit and submit it through DeviceControlPresenter. The
 * choice lives in the isCelsius LiveData: onCreate seeds it from the presenter, the two scale
 * buttons overwrite it, and an observer redraws both button images on every change. Confirm passes
 * the current value to setTempScale, and the screen closes only when onSettingComplete is called.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R

class ConversionActivity : BaseActivity(), DeviceControlView, LifecycleOwner {

    private val cancelButton by lazy {
        findViewById<View>(R.id.back_image_button)
    }
    private val confirmButton by lazy {
        findViewById<View>(R.id.confirm_image_button)
    }
    private val cButton by lazy {
        findViewById<ImageView>(R.id.temp_c_image_button)
    }
    private val fButton by lazy {
        findViewById<ImageView>(R.id.temp_f_image_button)
    }
    /**
     * Holds the pending choice, where true means Celsius; nothing is sent until confirm is tapped.
     */
    private val isCelsius = MutableLiveData<Boolean>()

    private val presenter = DeviceControlPresenter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversion)

        FirebaseCrashlytics.getInstance().log("enter ConversionActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ConversionActivity")

        // init is called before the presenter is asked for the stored scale on the next line.
        presenter.init()

        // Seeded before the observer exists; LiveData still hands this value to the observer once
        // the activity is started, so the images start in sync.
        isCelsius.value = presenter.isCelsius()
        setViewListener()
    }

    private fun setViewListener() {
        cButton.setOnClickListener {
            isCelsius.value = true
        }

        fButton.setOnClickListener {
            isCelsius.value = false
        }

        isCelsius.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // The selected scale's button gets its plain drawable and the other button gets the
            // _press variant.
            if (it) {
                cButton.setImageResource(R.drawable.temp_c)
                fButton.setImageResource(R.drawable.temp_f_press)
            } else {
                cButton.setImageResource(R.drawable.temp_c_press)
                fButton.setImageResource(R.drawable.temp_f)
            }
        })

        cancelButton.setOnClickListener {
            onBackPressed()
        }

        confirmButton.setOnClickListener {
            // Sends whatever is selected at tap time, and the activity stays open until
            // onSettingComplete runs.
            presenter.setTempScale(isCelsius.value!!)
        }

    }

    override fun onSettingComplete() {
        finish()
    }

}
