/*
 * Screen where the user types a confirmation code and sends it to AccountPresenter; the onComplete
 * callback then opens InputPasswordActivity.
 */
package com.norsatra.flavor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.AccountPresenter
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R

private const val TAG = "ConfirmationCodeActivity"

class ConfirmationCodeActivity: BaseActivity(), AccountOperationView {
    private val editTextCodeInput by lazy {
        findViewById<EditText>(R.id.edittext_confirmation_input_code)
    }
    private val confirmBtn by lazy {
        findViewById<View>(R.id.button_confirmation_send)
    }
    private val backBtn by lazy {
        findViewById<View>(R.id.back_image_button)
    }

    /**
     * Built at construction with this activity as its AccountOperationView, so the presenter
     * reports back through onComplete.
     */
    private val presenter = AccountPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirmation_code_activity)

        FirebaseCrashlytics.getInstance().log("enter ConfirmationCodeActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ConfirmationCodeActivity")

        setViewListener()
    }

    private fun setViewListener() {
        confirmBtn.setOnClickListener {
            val code: String = editTextCodeInput.text.toString()
            // Only a fully empty field is rejected; whitespace passes on to the presenter
            // unchanged.
            if (code.isEmpty()) {
                showError(R.string.please_enter_confirmation_code)
                return@setOnClickListener
            }

            presenter.setValidationCode(code)
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onComplete() {
        // This screen is not finished, so going back from the password screen returns here.
        startActivity(Intent(this, InputPasswordActivity::class.java))
    }
}
