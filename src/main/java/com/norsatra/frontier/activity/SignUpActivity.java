/*
 * Collects email, password, confirmation, last name, first name and country, and checks them in a
 * fixed order. Only the first failing check is reported, with its own message and focus on its
 * field. When every check passes, a spinner is shown and AccountManager is asked to create the
 * account. On success the keyboard is hidden, the spinner dismissed and a confirmation alert leads
 * to LoginActivity. On failure the error message is passed through ErrorMessageTranslator before
 * it is shown. The protected members let subclasses override the click, sign-up and success steps.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import tw.rendalia.norsatra.AlertHelper;

/**
 * Sign-up screen: validates the form and creates a new account.
 */

public class SignUpActivity extends Activity {

    protected EditText edittextSignupAccountInput;

    protected EditText edittextSignupPasswordInput;

    protected EditText edittextSignupConfirmPasswordInput;

    protected EditText edittextSignupLastNameInput;

    protected EditText edittextSignupFirstNameInput;

    protected EditText edittextSignupCountryInput;

    /**
     * Declared as a plain View, so the layout's sign-up control can be any clickable view type.
     */
    protected View buttonSignup;

    /**
     * Created only once validation passes. userSignUp's callbacks dismiss it without a null check,
     * so userSignUp must be called only after this is set, as onSignUpButtonClick does.
     */
    protected SafeProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.signup);
        FirebaseCrashlytics.getInstance().log("enter SignUpActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SignUpActivity");


        findViews();
        // Must follow findViews, because the listener is attached to buttonSignup.
        setViewListener();
    }

    protected void setViewListener() {
        buttonSignup.setOnClickListener(v -> onSignUpButtonClick());
    }

    protected void onSignUpButtonClick() {
        // Becomes true only in the final else, when no earlier branch found a problem; the else-if
        // chain means at most one alert per click.
        boolean formEntryOk = false;

        // get credentials from the UI and trim whitespace
        String accountInput = edittextSignupAccountInput.getText().toString().trim();
        String passwordInput = edittextSignupPasswordInput.getText().toString().trim();
        String confirmPasswordInput = edittextSignupConfirmPasswordInput.getText().toString().trim();
        String lastNameInput = edittextSignupLastNameInput.getText().toString().trim();
        String firstNameInput = edittextSignupFirstNameInput.getText().toString().trim();
        String countryInput = edittextSignupCountryInput.getText().toString().trim();

        // validate entry and provide specific alerts
        if (TextUtils.isEmpty(accountInput)) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_account_ver_is_null);
            this.edittextSignupAccountInput.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(accountInput).matches()) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_account_ver_is_not_email);
            this.edittextSignupAccountInput.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput) || passwordInput.length() < 6) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_password_ver_is_null);
            this.edittextSignupPasswordInput.requestFocus();
        } else if (TextUtils.isEmpty(confirmPasswordInput) || !passwordInput.equals(confirmPasswordInput)) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_password_confirm_ver_is_error);
            this.edittextSignupConfirmPasswordInput.requestFocus();
        } else if (TextUtils.isEmpty(lastNameInput)) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_last_name_ver_is_null);
            this.edittextSignupLastNameInput.requestFocus();
        } else if (lastNameInput.length() < 2) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_last_name_ver_min);
            this.edittextSignupLastNameInput.requestFocus();
        } else if (TextUtils.isEmpty(firstNameInput)) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_first_name_ver_is_null);
            this.edittextSignupFirstNameInput.requestFocus();
        } else if (firstNameInput.length() < 2) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_first_name_ver_min);
            this.edittextSignupFirstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(countryInput)) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_country_ver_is_null);
            this.edittextSignupCountryInput.requestFocus();
        } else if (countryInput.length() < 2) {
            AlertHelper.showErrorAlert(SignUpActivity.this, R.string.sign_country_ver_min);
            this.edittextSignupCountryInput.requestFocus();
        } else {
            formEntryOk = true;
        }

        if (formEntryOk) {
            // If the form validations pass, sign up for a new account.

            // create and show the progress dialog
            mProgress = new SafeProgressDialog(SignUpActivity.this);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(getResources().getText(R.string.progress_loading));
            mProgress.setCancelable(false);
            mProgress.show();

            // process the sign up request
            userSignUp();
        }
    }

    private void findViews() {
        edittextSignupAccountInput = findViewById(R.id.edittext_signup_account_input);
        edittextSignupPasswordInput = findViewById(R.id.edittext_signup_password_input);
        edittextSignupConfirmPasswordInput = findViewById(R.id.edittext_signup_confirm_password_input);
        edittextSignupLastNameInput = findViewById(R.id.edittext_signup_last_name_input);
        edittextSignupFirstNameInput = findViewById(R.id.edittext_signup_first_name_input);
        edittextSignupCountryInput = findViewById(R.id.edittext_signup_country_input);
        buttonSignup = findViewById(R.id.button_signup);
    }

    /**
     * Registers a new user with the values entered in the form.
     */

    protected void userSignUp() {
        // get credentials from form
        String email = edittextSignupAccountInput.getText().toString().trim();
        String password = edittextSignupPasswordInput.getText().toString().trim();
        String firstName = edittextSignupFirstNameInput.getText().toString().trim();
        String lastName = edittextSignupLastNameInput.getText().toString().trim();
        String country = edittextSignupCountryInput.getText().toString().trim();

        // create the account
        AccountManager.getInstance().signUp(SignUpActivity.this, email, password, firstName, lastName, country, user -> {
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm == null) {
                FirebaseCrashlytics.getInstance().log("imm == null");
                return;
            }
            // The account field's window token identifies the window to hide the keyboard from.
            // The window's soft input state is then also set to hidden.
            imm.hideSoftInputFromWindow(edittextSignupAccountInput.getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // notify the user that sign-up was successful
            mProgress.dismiss();
            // Kept as a separate protected step so a subclass can replace what happens after a
            // successful sign-up.
            onSignUpSuccess();
        }, error -> {
            // The failure path dismisses the spinner and maps the raw error message through
            // ErrorMessageTranslator before showing it.
            mProgress.dismiss();
            AlertHelper.showErrorAlert(SignUpActivity.this, ErrorMessageTranslator.translate(error.getMessage()));
        });
    }

    /**
     * LoginActivity is started, and this activity finished, only when the success alert's button
     * is pressed, so Back does not return to the filled-in form.
     */
    protected void onSignUpSuccess() {
        AlertHelper.showAlert(SignUpActivity.this, "", getString(R.string.sign_success), (dialog, which) -> {
            Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a spinner still showing while sign-up is in progress, so it does not outlive
        // the visible screen.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

}
