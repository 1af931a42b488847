/*
 * Collects a new password and passes it to AccountPresenter, which is built with this activity as
 * its AccountOperationView so it can call onRegistrationOrPasswordResetComplete. On that callback
 * the screen saves the country and account to the "use_info" preferences with an empty "pps"
 * entry. It then starts a fresh task at DeviceActivity or LogoActivity, depending on
 * presenter.isLogin(). The view fields are lazy, so they are looked up only after setContentView
 * has run in onCreate.
 */
package com.norsatra.flavor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.norsatra.flavor.presenter.AccountPresenter
import com.norsatra.flavor.presenter.Country
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R

class InputPasswordActivity : BaseActivity(), AccountOperationView {
    /**
     * Reading any of these lazy views before setContentView would find no view and fail at first
     * use.
     */
    private val editTextPassword by lazy { findViewById<EditText>(R.id.edittext_password) }
    private val backBtn by lazy { findViewById<View>(R.id.back_image_button) }
    private val submitBtn by lazy { findViewById<View>(R.id.btn_next) }
    private val presenter = AccountPresenter(this)
    private val showPassword by lazy { findViewById<ImageView>(R.id.show_password) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_password)
        setViewListener()
    }

    private fun setViewListener() {
        showPassword.setOnClickListener {
            // A null transformation means the password is shown as plain text, so a tap masks it
            // and shows the hide icon; otherwise it unmasks it and shows the show icon.
            if (editTextPassword.transformationMethod == null) {
                editTextPassword.transformationMethod = PasswordTransformationMethod()
                showPassword.setImageResource(R.drawable.eye_hide)
            } else {
                editTextPassword.transformationMethod = null
                showPassword.setImageResource(R.drawable.eye_show)
            }
            // The cursor is put back after the last character, so an 8-character password gets
            // selection index 8.
            val len = editTextPassword.text.toString().length
            editTextPassword.setSelection(len)
        }

        submitBtn.setOnClickListener {
            // The raw field text is passed as is, with no check here; any validation is left to
            // the presenter.
            presenter.setPassword(editTextPassword.text.toString())
        }

        backBtn.setOnClickListener { onBackPressed() }
    }

    override fun onRegistrationOrPasswordResetComplete(country: Country, account: String) {
        // These are the same file and keys LoginActivity reads to prefill its form, and the empty
        // "pps" leaves the login password field blank.
        val editor = getSharedPreferences("use_info", Context.MODE_PRIVATE).edit()
        editor.putString("country", country.shoutCountryName)
        editor.putString("user", account)
        editor.putString("pps", "")

        editor.apply()

        // CLEAR_TASK with NEW_TASK removes every earlier activity in the task, so Back cannot
        // return to this flow.
        if (presenter.isLogin()) {
            val intent = Intent(this, DeviceActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            // When not logged in, the success toast is shown before the logo screen replaces the
            // task.
            showToast(R.string.forgot_confirm_success)
            val intent = Intent(this, LogoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

}
