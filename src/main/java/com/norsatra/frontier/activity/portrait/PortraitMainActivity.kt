/*
 * Portrait form of the main screen: the program, hold and setting handlers call hideMenu before
 * the base handler. The boost and override displays make their buttons clickable again after the
 * base class has shown them.
 */
package com.norsatra.frontier.activity.portrait

import android.content.Intent
import com.norsatra.frontier.activity.DeviceActivity
import com.norsatra.frontier.activity.MainActivity

class PortraitMainActivity: MainActivity() {
    override fun showboost(hours: Int) {
        super.showboost(hours)
        boostImageButton.isClickable = true
    }

    override fun programButtonDidClicked() {
        hideMenu()
        super.programButtonDidClicked()
    }

    override fun holdButtonDidClicked() {
        hideMenu()
        super.holdButtonDidClicked()
    }

    override fun settingButtonDidClicked() {
        hideMenu()
        super.settingButtonDidClicked()
    }

    override fun showOverride(isOn: Boolean?) {
        super.showOverride(isOn)
        overrideImageButton.isClickable = true
    }

    protected fun showMenu() {
    }

    protected fun hideMenu() {
    }

    /**
     * Back opens the device screen instead of the default back step. m_wakeLock is set to null
     * after release so that no later release runs on the same lock.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, DeviceActivity::class.java))
        m_wakeLock?.release()
        m_wakeLock = null
        finish()
    }
}
