/*
 * Sets a new password using a reset token taken from the launching intent's "token" extra. The
 * button handler first sends the user to login if the token is empty. It then requires both fields
 * to be non-empty, at least 6 characters and equal. `resetPasswordWithToken` also requires the
 * network to be reachable and no user to be logged in. It then shows a spinner and calls
 * `AccountManager.resetPassword(token, password)`. Success writes a log line, sets
 * `LoginActivity`'s static `resetPasswordWithTokenConfirmed` flag and opens login; an error toasts
 * the message. `onPause` hides the spinner.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.AylaSystemUtils;
import com.norsatra.frontier.view.CustomButton;
import com.norsatra.frontier.view.CustomEditText;
import com.norsatra.frontier.view.SafeProgressDialog;

public class ResetPasswordActivity extends Activity {

    private CustomEditText edittextResetPasswordInput;
    private CustomEditText edittextResetConfirmPasswordInput;
    private CustomButton buttonResetPassword;

    /**
     * This is the intent's "token" extra. It is read after the listeners are set, but before any
     * click can run, and it is cleared after a successful reset.
     */
    private String token;
    private SafeProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.reset_password);
        FirebaseCrashlytics.getInstance().log("enter ResetPasswordActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ResetPasswordActivity");

        findViews();
        setViewListener();

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
    }

    private void setViewListener() {
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty token cannot reset anything. The screen goes back to login
                // and finishes.
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.forgot_error_token_invalid, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                final String password = edittextResetPasswordInput.getText().toString();
                String confirmPassword = edittextResetConfirmPasswordInput.getText().toString();

                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.sign_password_ver_is_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, "abcde" (5 characters) is rejected with the same message used for
                // empty fields, and "abcdef" passes.
                if (password.length() < 6) {
                    edittextResetPasswordInput.requestFocus();
                    Toast.makeText(ResetPasswordActivity.this, R.string.sign_password_ver_is_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A mismatch moves focus to the confirm field. Only matching values reach
                // `resetPasswordWithToken`.
                if (!password.equals(confirmPassword)) {
                    edittextResetConfirmPasswordInput.requestFocus();
                    Toast.makeText(ResetPasswordActivity.this, R.string.sign_password_confirm_ver_is_error, Toast.LENGTH_SHORT).show();
                } else {
                    resetPasswordWithToken(password);
                }
            }
        });
    }

    private void findViews() {
        edittextResetPasswordInput = findViewById(R.id.edittext_reset_password_input);
        edittextResetConfirmPasswordInput = findViewById(R.id.edittext_reset_confirm_password_input);
        buttonResetPassword = findViewById(R.id.button_reset_password);
    }

    private void resetPasswordWithToken(final String password) {
        // These two guards return before any spinner is shown, so each ends with only a toast.
        if (!AylaSystemUtils.networkIsReachable(ResetPasswordActivity.this)) {
            Toast.makeText(this, getString(R.string.forgot_error_service_unreachable), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AccountManager.getInstance().isLogin()) {
            Toast.makeText(this, getString(R.string.forgot_error_no_logout), Toast.LENGTH_SHORT).show();
            return;
        }

        // A non-cancelable spinner covers the request. Both callbacks dismiss it.
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.progress_loading));
        mProgress.setCancelable(false);
        mProgress.show();

        AccountManager.getInstance().resetPassword(
                token,
                password,
                result -> {
                    mProgress.dismiss();

                    // Clearing the token means any later tap takes the empty-token path to login.
                    token = "";

                    // This produces "I, amca.signin, resetPasswordWithToken:Successful,
                    // resetPasswordWithToken_handler".
                    String resetPasswordWithTokenLog = String.format("%s, %s, %s:%s, %s",
                            "I",
                            "amca.signin",
                            "resetPasswordWithToken",
                            "Successful",
                            "resetPasswordWithToken_handler");
                    AylaSystemUtils.saveToLog(resetPasswordWithTokenLog);

                    Toast.makeText(this, getString(R.string.forgot_confirm_success), Toast.LENGTH_LONG).show();
                    // The static flag is set before `LoginActivity` is started, so that screen can
                    // find it already true.
                    LoginActivity.resetPasswordWithTokenConfirmed = true;
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                },
                error -> {
                    mProgress.dismiss();
                    // The raw error message is shown as is; unlike the other screens, it is not
                    // translated.
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is hidden whenever the screen pauses, so it is not left showing after the
        // user leaves.
        if (null != mProgress) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }
}
