/*
 * Base for the app's screens: hides the action bar, pads short-ratio displays at the sides with a
 * background, and carries out BaseView's error alerts, toasts, intent extras and navigation.
 * Loading state lives in the file-level loadingProgress, a single dialog shared by every activity.
 * Ownership is tracked through the dialog's owner activity, so a screen tears down only a dialog
 * it created.
 */
package com.norsatra.flavor.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norsatra.flavor.extensions.toLocalizedErrorMessage
import com.norsatra.flavor.view.BaseView
import com.norsatra.frontier.R
import com.norsatra.frontier.view.SafeProgressDialog
import tw.rendalia.norsatra.AlertHelper

abstract  class BaseActivity: AppCompatActivity(), BaseView {
    /**
     * Screen size in pixels, swapped so that height holds the longer side; both stay 0 if the
     * measurement in onCreate fails or is skipped.
     */
    private var height: Float = 0f
    private var width: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        try {
            val contentView = findViewById<View>(android.R.id.content)
            val activityLayout: View? = contentView?.rootView
            if (activityLayout != null) {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                height = dm.heightPixels.toFloat()
                width = dm.widthPixels.toFloat()
                // Keep height as the longer side
                val oldHeight = height
                if (oldHeight < width) {
                    height = width
                    width = oldHeight
                }
                // A ratio under 1.4 gets side padding that narrows the content until height is
                // about 1.41 times its width. For example, 1080 by 1440 gives a ratio of 1.33, and
                // padding of 1080 - 1440 / 1.41 = 58, which is 29 pixels per side.
                if (height / width < 1.4) {
                    val padding = (width - height / 1.41).toInt()
                    // The listed screens keep their full width and their own background.
                    if (javaClass.name != LogoActivity::class.java.name
                            && javaClass.name != DeviceActivity::class.java.name
                            && javaClass.name != MainActivity::class.java.name
                            && javaClass.name != ShareActivity::class.java.name
                            && javaClass.name != ProgramSettingActivity::class.java.name
                            && javaClass.name != DeviceParingActivity::class.java.name) {
                        activityLayout.setPadding(padding / 2, 0, padding / 2, 0)
                        activityLayout.setBackgroundResource(R.drawable.global_bg)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getWindowHeight(): Float {
        return height
    }

    fun getWindowWidth(): Float {
        return width
    }

    override fun onDestroy() {
        // Only a dialog owned by this activity is dismissed, so one already created by the next
        // screen survives this screen's teardown.
        if (loadingProgress?.ownerActivity === this) {
            loadingProgress?.dismiss()
            loadingProgress = null
        }
        super.onDestroy()
    }

    override fun showLoadingProgress() {
        // A dialog left from another activity is dropped and rebuilt so the spinner attaches to
        // this window; a dialog already owned here is simply shown again.
        if (loadingProgress != null && loadingProgress?.ownerActivity !== this) {
            loadingProgress?.dismiss()
            loadingProgress = null
        }
        if (loadingProgress == null) {
            val dialog = SafeProgressDialog(this)
            dialog.setOwnerActivity(this)
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog.setMessage(resources.getText(R.string.progress_loading))
            dialog.setCancelable(false)
            loadingProgress = dialog
        }
        loadingProgress?.show()
    }
    override fun dismissLoadingProgress() {
        loadingProgress?.dismiss()
        loadingProgress = null
    }

    override fun showError(resId: Int) {
        showError(getString(resId))
    }

    override fun showError(errorMsg: String) {
        AlertHelper.showErrorAlert(this, errorMsg)
    }

    override fun showError(exception: Exception) {
        showError(exception.toLocalizedErrorMessage(this))
    }

    override fun showToast(string: String) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show()
    }

    override fun showToast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }

    override fun getStringExtra(name: String): String? {
        return intent.getStringExtra(name)
    }

    override fun changeScreen(intent: Intent, finishSelf: Boolean) {
        startActivity(intent)
        if(finishSelf) {
            finish()
        }
    }

}

/**
 * Shared by every BaseActivity in the module, so at most one loading dialog exists at a time; null
 * means none is active.
 */
internal var loadingProgress: AlertDialog? = null
