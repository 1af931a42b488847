/*
 * Lets the user edit a device's name and hands the new name to DeviceControlPresenter. The screen
 * closes when the presenter reports completion through onSettingComplete. onCreate logs the screen
 * to Crashlytics and calls presenter.init before reading the current name into the field. It then
 * wires the buttons. The confirm button is hidden while the field is empty, so an empty name
 * cannot be submitted from it.
 */
package com.norsatra.flavor.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceControlPresenter
import com.norsatra.flavor.view.DeviceControlView
import com.norsatra.frontier.R

class EditNameActivity : BaseActivity(), DeviceControlView {

    /**
     * These lazy views must first be read after setContentView, or findViewById finds nothing and
     * the non-null type fails.
     */
    private val deviceNameCustomTextView: EditText by lazy {
        findViewById<EditText>(R.id.device_name_text_view)
    }

    private val cancelImageButton: View by lazy {
        findViewById<View>(R.id.back_image_button)
    }
    private val confirmImageButton: View by lazy {
        findViewById<View>(R.id.confirm_image_button)
    }

    private val presenter = DeviceControlPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_name)
        FirebaseCrashlytics.getInstance().log("enter EditNameActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "EditNameActivity")
        presenter.init()
        // The text is set before the watcher is attached, so this does not change the confirm
        // button's visibility.
        deviceNameCustomTextView.setText(presenter.getDeviceName())
        setViewListener()
    }

    private fun setViewListener() {
        cancelImageButton.setOnClickListener {
            finish()
        }
        confirmImageButton.setOnClickListener {
            val name = deviceNameCustomTextView.text.toString()
            presenter.renameDevice(name)
        }

        deviceNameCustomTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // isEmpty is true only for zero length, so a name of only spaces still shows the
                // confirm button.
                if (TextUtils.isEmpty(s.toString())) {
                    confirmImageButton.visibility = View.INVISIBLE
                } else {
                    confirmImageButton.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                before: Int, count: Int) {
            }
        })

    }

    /**
     * DeviceControlView callback that closes the screen once the rename is done.
     */
    override fun onSettingComplete() {
        finish()
    }

}
