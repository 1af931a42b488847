/*
 * Collects a country and account and asks AccountPresenter for a validation code, serving both
 * registration and password reset. onCreate restores the last country and account from the
 * "use_info" preferences, falling back to the device locale's country. It then switches labels by
 * AccountPresenter.validationState. The country picker and the next button both work off
 * currentCountry. onComplete, the AccountOperationView callback, opens the confirmation-code
 * screen.
 */
package com.norsatra.flavor.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norsatra.flavor.presenter.AccountPresenter
import com.norsatra.flavor.presenter.Country
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R
import java.util.Locale

class InputAccountActivity : BaseActivity(), AccountOperationView {

    private val signupTitletle: TextView by lazy { findViewById<TextView>(R.id.signup_title) }
    private val accountInputLable: TextView by lazy { findViewById<TextView>(R.id.account_input_lable) }
    private val subtitle: TextView by lazy { findViewById<TextView>(R.id.subtitle) }
    private val edittextCountryCode: TextView by lazy { findViewById<TextView>(R.id.edittext_country_code) }
    private val edittextAccount: EditText by lazy { findViewById<EditText>(R.id.edittext_account) }
    private val backBtn: View by lazy { findViewById<View>(R.id.back_image_button) }
    private val nextBtn: TextView by lazy { findViewById<TextView>(R.id.btn_next) }
    /**
     * This is set in onCreate and replaced by the picker dialog, and pressing next does nothing
     * while it is null.
     */
    var currentCountry: Country? = null
    private val presenter = AccountPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_account)

        setViewListener()

        val sharedPreferences: SharedPreferences = getSharedPreferences("use_info", Context.MODE_PRIVATE)
        var country: String = sharedPreferences.getString("country", "")!!
        val account: String? = sharedPreferences.getString("user", "")

        // An empty stored country falls back to the default Locale's country code, which may
        // itself be empty.
        if (country.isEmpty()) {
            val currentLocale: Locale = Locale.getDefault()
            country = currentLocale.country
        }

        currentCountry = Country(country)
        edittextCountryCode.text = currentCountry?.countryNameAndCode
        edittextAccount.setText(account)

        // The mode comes from AccountPresenter's shared validationState rather than from the
        // Intent. Registration clears any restored account, and any other state is shown as the
        // password-reset screen.
        if (AccountPresenter.validationState == AccountPresenter.ValidationEnum.REGISTER) {
            subtitle.visibility = View.GONE
            edittextAccount.setText("")
            accountInputLable.setText(R.string.login_account_title)
            nextBtn.setText(tw.rendalia.kikit.R.string.next)
        } else {
            subtitle.visibility = View.VISIBLE
            signupTitletle.visibility = View.GONE
            accountInputLable.setText(R.string.forget_password_title)
            nextBtn.setText(R.string.send)
        }
    }

    private fun setViewListener() {
        edittextCountryCode.setOnClickListener {
            val countryList: List<Country> = Country.getCountryList()
            // The labels are built from countryList in the same order, so the dialog's which index
            // selects the matching Country.
            val accountList: Array<String?> = countryList.map { it.countryNameAndCode }.toTypedArray()

            AlertDialog.Builder(this)
                    .setItems(accountList) { _, which ->
                        currentCountry = countryList[which]
                        edittextCountryCode.setText(currentCountry!!.countryNameAndCode)
                    }
                    .show()
        }

        nextBtn.setOnClickListener {
            currentCountry?.let {
                // The account text is passed on exactly as typed, with no trimming or checks here.
                val account = edittextAccount.text.toString()
                presenter.getValidateCode(it, account)
            }
        }

        backBtn.setOnClickListener { onBackPressed() }
    }

    override fun onComplete() {
        startActivity(Intent(this, ConfirmationCodeActivity::class.java))
    }
}
