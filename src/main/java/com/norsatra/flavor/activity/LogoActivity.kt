/*
 * Presents the entry screen with login and sign-up buttons, and skips ahead to the device screen
 * when the account presenter reports an existing login. During onCreate the layout is set, the
 * screen entry is logged to Crashlytics, and the listeners are wired before the login check runs.
 * Sign-up first sets the shared validation mode to REGISTER and then starts account input. Login
 * opens the login screen directly.
 */
package com.norsatra.flavor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.AccountPresenter
import com.norsatra.flavor.presenter.Country
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R

class LogoActivity : BaseActivity(), AccountOperationView {

    private val loginBtn by lazy { findViewById<View>(R.id.button_login) }
    private val signUpBtn by lazy { findViewById<View>(R.id.button_signup) }

    /**
     * Built during field initialisation, before onCreate runs, with this activity passed in as the
     * view it reports back to.
     */
    private val presenter = AccountPresenter(this)

    /**
     * Adds nothing of its own and only forwards to the inherited handling.
     */
    override fun onRegistrationOrPasswordResetComplete(country: Country, account: String) {
        super.onRegistrationOrPasswordResetComplete(country, account)
    }

    /**
     * Completion callbacks from the presenter are deliberately ignored on this screen.
     */
    override fun onComplete() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logo)
        FirebaseCrashlytics.getInstance().log("enter LogoActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "LogoActivity")
        setViewListener()

        // DeviceActivity is started without finishing this activity, so pressing back from it
        // returns here.
        if (presenter.isLogin()) {
            val intent = Intent(this, DeviceActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setViewListener() {
        loginBtn.setOnClickListener {
            val intent = Intent(this@LogoActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        signUpBtn.setOnClickListener {
            // validationState is a static companion field, so this mode is shared app-wide and
            // stays set until something else overwrites it.
            AccountPresenter.validationState =
                AccountPresenter.ValidationEnum.REGISTER
            val intent = Intent(this@LogoActivity, InputAccountActivity::class.java)
            startActivity(intent)
        }
    }
}
