/*
 * Works as a settings hub in which each button builds an intent for the next screen and passes it
 * to SettingPresenter.changeScreen. The share entry depends on presenter.sharable(). That check
 * decides the icon and label colour when the screen is created, and it is checked again on every
 * tap. Helpers for the fine-location permission use LOCATION_PERMISSION_REQ_CODE. When that
 * request is granted, the result handler refreshes the share button before calling
 * gotoGeofenceActivity. The presenter is initialised before the listeners and images are set up,
 * so sharable() is queried only after init.
 */
package com.norsatra.flavor.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.SettingPresenter
import com.norsatra.frontier.R

class SettingActivity : BaseActivity() {

    private val editNameImageButton by lazy { findViewById<View>(R.id.edit_name_image_button) }
    private val setUpImageButton by lazy { findViewById<View>(R.id.set_up_image_button) }
    private val conversionImageButton by lazy { findViewById<View>(R.id.conversion_image_button) }
    private val shareImageButton by lazy { findViewById<ViewGroup>(R.id.share_image_button) }
    private val backImageButton by lazy { findViewById<View>(R.id.back_image_button) }

    private val presenter = SettingPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting)
        FirebaseCrashlytics.getInstance().log("enter SettingActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SettingActivity")
        presenter.init()
        setViewListener()
        updateButtonImages()
    }

    /**
     * The code expects the share group's first child to be an ImageView and its second child to be
     * a TextView, and the casts fail otherwise. When sharing is available it shows the share icon
     * with a dark blue label. Otherwise it shows the pressed icon with the kikit library's gray.
     */
    private fun updateButtonImages() {
        if (presenter.sharable()) {
            val imageView = shareImageButton.getChildAt(0) as ImageView
            imageView.setImageResource(R.drawable.share)
            val textView = shareImageButton.getChildAt(1) as TextView
            textView.setTextColor(
                ResourcesCompat.getColor(
                    shareImageButton.resources,
                    R.color.dark_blue, null
                )
            )
        } else {
            val imageView = shareImageButton.getChildAt(0) as ImageView
            imageView.setImageResource(R.drawable.share_press)
            val textView = shareImageButton.getChildAt(1) as TextView
            textView.setTextColor(
                ResourcesCompat.getColor(
                    shareImageButton.resources,
                    tw.rendalia.kikit.R.color.gray, null
                )
            )
        }
    }

    private fun setViewListener() {
        editNameImageButton.setOnClickListener {
            val intent = Intent(this, EditNameActivity::class.java)
            presenter.changeScreen(intent)

        }

        setUpImageButton.setOnClickListener {
            val intent = Intent(this, SetUpActivity::class.java)
            presenter.changeScreen(intent)
        }

        conversionImageButton.setOnClickListener {
            val intent = Intent(this, ConversionActivity::class.java)
            presenter.changeScreen(intent)
        }

        shareImageButton.setOnClickListener {
            // Availability is checked again at tap time, so a disabled share button ignores taps
            // even if the state changed after onCreate.
            if (!presenter.sharable()) return@setOnClickListener
            val intent = Intent(this, ShareActivity::class.java)
            presenter.changeScreen(intent)
        }

        backImageButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_PERMISSION_REQ_CODE
        )
    }

    /**
     * Returns true only when fine location is currently granted, and false for a denial or an
     * unanswered request.
     */
    private fun checkPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // An interrupted request arrives with an empty grantResults, so the isNotEmpty check
        // guards the index. Denials and any other request code fall through to super.
        if (requestCode == LOCATION_PERMISSION_REQ_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // The share button is refreshed first, so its state is up to date before the screen
            // changes.
            updateButtonImages()
            gotoGeofenceActivity()

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun gotoGeofenceActivity() {
    }
}
