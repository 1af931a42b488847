/*
 * Asks for an account and password and deletes that account through AccountManager. Confirm reads
 * both fields at tap time and passes them to deleteAccount. That method shows a loading indicator
 * and gives AccountManager a success lambda and a failure lambda, each of which dismisses the
 * indicator first. On success an alert appears whose button opens LoginActivity and finishes this
 * screen; on failure the error goes to showError. A separate toggle switches the password field
 * between masked and plain text.
 */
package com.norsatra.flavor.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.norsatra.frontier.R
import tw.rendalia.norsatra.AlertHelper
import tw.rendalia.kikit.AccountManager

class DeleteAccountActivity: BaseActivity() {

    private val btnConfirm by lazy {
        // This id comes from the tw.rendalia.kikit resources, not from the app's own R.
        findViewById<View>(tw.rendalia.kikit.R.id.btn_confirm)
    }
    private val buttonLoginForget by lazy {
        findViewById<View>(R.id.button_login_forget)
    }
    private val btnCancel by lazy {
        findViewById<View>(R.id.btn_cancel)
    }
    private val showPassword by lazy {
        findViewById<View>(R.id.show_password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        setViewListener()
    }

    private fun setViewListener() {
        btnConfirm.setOnClickListener {
            val account = findViewById<EditText>(R.id.edittext_login_account).text.toString()
            val password = findViewById<EditText>(R.id.edittext_login_password).text.toString()
            deleteAccount(account, password)
        }

        buttonLoginForget.setOnClickListener {
        }

        btnCancel.setOnClickListener {
            finish()
        }

        showPassword.setOnClickListener {
            it as ImageView
            val edTPassword = findViewById<EditText>(R.id.edittext_login_password)
            // A null transformation method means the text is shown plainly, so this branch masks
            // it and switches the icon to eye_hide.
            if (edTPassword.transformationMethod == null) {
                edTPassword.transformationMethod = PasswordTransformationMethod()
                it.setImageResource(R.drawable.eye_hide)
            } else {
                edTPassword.transformationMethod = null
                it.setImageResource(R.drawable.eye_show)
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            edTPassword.setSelection(edTPassword.text.toString().length)
        }
    }

    private fun deleteAccount(acc: String, pw: String) {
        showLoadingProgress()
        // The first lambda runs on success, and the second runs on failure and passes its error to
        // showError.
        AccountManager.getInstance().deleteAccount(acc, pw,{
            dismissLoadingProgress()
            AlertHelper.showAlert(this, "", getString(R.string.you_have_delete_your_account),
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(Intent(this, LoginActivity::class.java))
                    // Finishing here takes this screen off the back stack after LoginActivity is
                    // started.
                    finish()
                })
        }
            ,{
                dismissLoadingProgress()
                showError(it)
            })
    }
}
