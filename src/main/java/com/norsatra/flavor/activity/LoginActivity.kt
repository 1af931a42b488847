/*
 * Runs the login screen, starting by prefilling country, account and password from the "use_info"
 * preferences. The user picks a country from a dialog and must tick the privacy checkbox before
 * AccountPresenter.login receives the country code, account and password. On success the presenter
 * calls onComplete, which writes the typed values back to the same preferences and opens
 * DeviceActivity. The forgot button sets the shared AccountPresenter.validationState to RESET_PW
 * before opening InputAccountActivity. currentCountry is set in onCreate and replaced by the
 * dialog, and onComplete assumes it is not null.
 */
package com.norsatra.flavor.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.AccountPresenter
import com.norsatra.flavor.presenter.Country
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R
import com.norsatra.frontier.Util
import java.util.Locale

class LoginActivity : BaseActivity(), AccountOperationView {
    /**
     * Null only until onCreate assigns it; the login click does nothing while it is null, and
     * onComplete force-unwraps it.
     */
    private var currentCountry: Country? = null
    private val edittextCountryCode by lazy { findViewById<TextView>(R.id.edittext_login_country_code) }
    private val editLoginAccount by lazy { findViewById<EditText>(R.id.edittext_login_account) }
    private val editTextPassword by lazy { findViewById<EditText>(R.id.edittext_login_password) }
    private val loginBtn by lazy { findViewById<View>(R.id.button_login) }
    private val backBtn by lazy { findViewById<View>(R.id.back_image_button) }
    private val loginForgetBtn by lazy { findViewById<View>(R.id.button_login_forget) }
    private val showPassword by lazy { findViewById<ImageView>(R.id.show_password) }
    private val privatePolicyCheckbox by lazy { findViewById<CheckBox>(R.id.checkbox_private_policy) }
    private val privatePolicyLink by lazy { findViewById<TextView>(R.id.textview_private_policy_link) }
    /**
     * A tap anywhere in this group toggles the checkbox through performClick, so the whole row
     * acts as the checkbox.
     */
    private val privatePolicyGroup by lazy { findViewById<View>(R.id.group_private_policy) }

    /**
     * This is the page opened by the clickable span in the policy text.
     */
    private val privatePolicyUrl = "http://localhost/"
    private val presenter = AccountPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.displayStatusBar(window)

        setContentView(R.layout.login)

        FirebaseCrashlytics.getInstance().log("enter LoginActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "LoginActivity")

        // Listeners are attached only after setContentView, so the lazy views resolve.
        setViewListener()

        val users = getSharedPreferences("use_info", Context.MODE_PRIVATE)
        // getString returns the "" default when the key is missing, so the !! holds unless a null
        // was stored.
        val country = users.getString("country", "")!!
        val user = users.getString("user", "")!!
        val pps = users.getString("pps", "")
        // A saved country name takes priority; otherwise the device locale's country code is used,
        // for example "US" for en_US.
        currentCountry = if (country.isNotEmpty()) {
            Country(country)
        } else {
            Country(Locale.getDefault().country)
        }

        edittextCountryCode.text = currentCountry?.countryNameAndCode
        editLoginAccount.setText(user)
        editTextPassword.setText(pps)

        // Any saved account, whether from an earlier login or a password reset, pre-ticks the
        // policy checkbox.
        if (user.isNotEmpty()) {
            privatePolicyCheckbox.isChecked = true
        }

        // The span covers character offsets 15 to 45 of the localized string; a translation
        // shorter than 46 characters makes setSpan throw.
        val spanTxt = SpannableString(getString(R.string.privacy_policy_link_text))
        val color = ContextCompat.getColor(this, tw.rendalia.kikit.R.color.orange)
        spanTxt.setSpan(object : ClickableSpan() {
            // The link is drawn in the orange colour and underlined, replacing the default link
            // colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = color
                ds.isUnderlineText = true
            }

            override fun onClick(view: View) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privatePolicyUrl)))
            }
        }, 15, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // A transparent highlight hides the tap background behind the link; LinkMovementMethod
        // below is what lets the ClickableSpan receive taps.
        privatePolicyLink.highlightColor = Color.TRANSPARENT
        privatePolicyLink.text = spanTxt
        privatePolicyLink.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setViewListener() {
        edittextCountryCode.setOnClickListener {
            // The dialog lists countries in getCountryList order, so `which` indexes straight back
            // into the same list.
            val list = Country.getCountryList()
            AlertDialog.Builder(this)
                .setItems(list.map { country -> country.countryNameAndCode }
                    .toTypedArray()) { _, which ->
                    currentCountry = list[which]
                    edittextCountryCode.text = currentCountry!!.countryNameAndCode
                }.show()
        }

        loginBtn.setOnClickListener {
            // Login is blocked with a toast until the policy box is ticked.
            if (!privatePolicyCheckbox.isChecked) {
                showToast(R.string.agree_privacy_policy)
            } else {
                currentCountry?.let {
                    val account = editLoginAccount.text.toString()
                    val pps = editTextPassword.text.toString()
                    presenter.login(it.code, account, pps)
                }
            }
        }

        // This is the same mask toggle as on the password screen, ending with the cursor at the
        // end of the text.
        showPassword.setOnClickListener {
            if (editTextPassword.transformationMethod == null) {
                editTextPassword.transformationMethod = PasswordTransformationMethod()
                showPassword.setImageResource(R.drawable.eye_hide)
            } else {
                editTextPassword.transformationMethod = null
                showPassword.setImageResource(R.drawable.eye_show)
            }
            val len = editTextPassword.text.toString().length
            editTextPassword.setSelection(len)
        }

        privatePolicyGroup.setOnClickListener {
            privatePolicyCheckbox.performClick()
        }

        loginForgetBtn.setOnClickListener {
            // The shared mode is set to RESET_PW before the account entry screen starts, so that
            // flow runs as a password reset.
            AccountPresenter.validationState = AccountPresenter.ValidationEnum.RESET_PW
            startActivity(Intent(this, InputAccountActivity::class.java))
        }

        backBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * The values saved are those in the fields, not anything from the presenter, and
     * shoutCountryName is stored in the form onCreate later passes back to Country(...). Only this
     * activity finishes; the back stack below it is kept.
     */
    public override fun onComplete() {
        val user = editLoginAccount.text.toString()
        val pps = editTextPassword.text.toString()

        val editor = getSharedPreferences("use_info", Context.MODE_PRIVATE).edit()
        editor.putString("country", currentCountry!!.shoutCountryName)
        editor.putString("user", user)
        editor.putString("pps", pps)

        editor.apply()

        startActivity(Intent(this, DeviceActivity::class.java))
        finish()
    }
}
