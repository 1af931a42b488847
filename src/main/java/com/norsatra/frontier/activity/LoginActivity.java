/*
 * Signs in and moves on to the device list. onCreate first tries AccountManager.loginByCache
 * behind a dialog that cannot be cancelled. If that fails, the dialog goes away silently and the
 * form waits, with the e-mail pre-filled from the use_info preferences. A manual sign-in that
 * succeeds stores the e-mail and password there. onLogin then dismisses the dialog, starts
 * DeviceActivity and finishes this screen. The sign-up and forgotten-password buttons open their
 * own screens.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import tw.rendalia.norsatra.AlertHelper;

/**
 * First screen of the Ayla line: signs in with the kept authorization, else with e-mail and
 * password, then shows the device list.
 */
public class LoginActivity extends Activity {

    // set by the password reset screens
    public static boolean resetPasswordWithTokenConfirmed = false;

    private EditText edittextLoginAccountInput;
    private EditText edittextLoginPasswordInput;
    /**
     * A new dialog is made by each showLoading call, and the callbacks dismiss the current one.
     */
    private SafeProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this screen the call only marks the app as started, so later screens do not send the
        // user back here.
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.activity_login);
        FirebaseCrashlytics.getInstance().log("enter LoginActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "LoginActivity");

        edittextLoginAccountInput = findViewById(R.id.edittext_login_account_input);
        edittextLoginPasswordInput = findViewById(R.id.edittext_login_password_input);
        // Empty when no sign-in has succeeded yet.
        edittextLoginAccountInput.setText(getSharedPreferences("use_info", MODE_PRIVATE).getString("user", ""));
        findViewById(R.id.button_login).setOnClickListener(v -> login());
        findViewById(R.id.button_login_sign_up).setOnClickListener(v -> startActivity(new Intent(this, AccountOperationActivity.class)));
        findViewById(R.id.button_login_forget_password).setOnClickListener(v -> startActivity(new Intent(this, ForgetPasswordActivity.class)));

        // Shown before the cached login starts, so both of its callbacks have a dialog to dismiss.
        showLoading();
        // On failure no error is shown: the form is simply left for a manual sign-in.
        AccountManager.getInstance().loginByCache(this, result -> onLogin(), error -> mProgress.dismiss());
    }

    private void login() {
        // The e-mail is trimmed; the password is taken exactly as typed.
        String email = edittextLoginAccountInput.getText().toString().trim();
        String password = edittextLoginPasswordInput.getText().toString();
        showLoading();
        AccountManager.getInstance().login(this, email, password, result -> {
            // the geofence signs in with these in the background
            getSharedPreferences("use_info", MODE_PRIVATE).edit().putString("user", email).putString("pps", password).apply();
            onLogin();
        }, error -> {
            mProgress.dismiss();
            // The SDK's message is translated before it is shown.
            AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(error.getMessage()));
        });
    }

    private void onLogin() {
        mProgress.dismiss();
        startActivity(new Intent(this, DeviceActivity.class));
        // Finished so that going back from the device list does not return here.
        finish();
    }

    private void showLoading() {
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.progress_loading));
        mProgress.setCancelable(false);
        mProgress.show();
    }
}
