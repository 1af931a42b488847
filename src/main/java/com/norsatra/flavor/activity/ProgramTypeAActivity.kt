/*
 * Lets the user choose between program 4 and program 6, while the actual selection logic lives in
 * ProgramTypeAPresenter. A button tap goes to the presenter. The presenter answers through
 * selectP4 or selectP6, which swap the bright and dark backgrounds, and through onSettingComplete,
 * which moves on to program settings. The presenter is initialised after the layout is set, and it
 * receives onResume and onPause so that it can follow the screen's visible lifetime.
 */
package com.norsatra.flavor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.ProgramTypeAPresenter
import com.norsatra.flavor.view.ProgramTypeAActivityView
import com.norsatra.frontier.R
import com.norsatra.frontier.Util

class ProgramTypeAActivity : BaseActivity(), ProgramTypeAActivityView {

    private val program4ImageButton by lazy { findViewById<View>(R.id.program_4_image_view) }
    private val program6ImageButton by lazy { findViewById<View>(R.id.program_6_image_view) }
    private val backImageButton by lazy { findViewById<View>(R.id.back_image_button) }

    private val presenter = ProgramTypeAPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar display is applied to the window before the content view is inflated.
        Util.displayStatusBar(window)
        setContentView(R.layout.program_type_a)
        FirebaseCrashlytics.getInstance().log("enter ProgramTypeAActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ProgramTypeAActivity")
        presenter.init()

        setViewListener()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        // The presenter is paused before super, which mirrors onResume, where it resumes after
        // super.
        presenter.onPause()
        super.onPause()
    }

    private fun setViewListener() {
        program4ImageButton.setOnClickListener {
            presenter.changeToP4Setting()
        }

        program6ImageButton.setOnClickListener {
            presenter.changeToP6Setting()
        }

        backImageButton.setOnClickListener {
            finish()
        }
    }

    /**
     * The two buttons are mirror images, so exactly one of them shows as bright after either
     * callback.
     */
    override fun selectP4() {
        program4ImageButton.setBackgroundResource(
            R.drawable.program_4_bright_selector
        )
        program6ImageButton.setBackgroundResource(
            R.drawable.program_6_dark_selector
        )
    }

    override fun selectP6() {
        program4ImageButton.setBackgroundResource(
            R.drawable.program_4_dark_selector
        )
        program6ImageButton.setBackgroundResource(
            R.drawable.program_6_bright_selector
        )
    }

    /**
     * The intent is handed to the presenter, which decides how the screen change happens.
     */
    override fun onSettingComplete() {

        val intent = Intent(this, ProgramSettingActivity::class.java)
        presenter.changeScreen(intent)
    }
}
