/*
 * Resets the password using a code the user types, together with the new password and its
 * confirmation. The button handler requires all three fields to be filled, the password to be at
 * least 6 characters and the two entries to match. It then calls `resetPasswordWithToken`, which
 * refuses while a user is logged in. Otherwise it shows a spinner and passes the code as the token
 * to `AccountManager.resetPassword`. Success sets `LoginActivity`'s confirmation flag and opens
 * login; an error shows a translated alert. The fields and most methods are protected, so
 * subclasses can reach or override them.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import tw.rendalia.norsatra.AlertHelper;

public class ResetPasswordWithCodeActivity extends Activity {

    protected EditText edittextResetPasswordInput;
    protected EditText edittextResetConfirmPasswordInput;
    protected EditText edittextResetCodeInput;
    protected View buttonResetPassword;
    protected SafeProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.reset_password_with_code_activity);
        FirebaseCrashlytics.getInstance().log("enter ResetPasswordWithCodeActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ResetPasswordWithCodeActivity");

        findViews();
        setViewListener();
    }

    protected void setViewListener() {
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = edittextResetPasswordInput.getText().toString();
                String confirmPassword = edittextResetConfirmPasswordInput.getText().toString();
                String code = edittextResetCodeInput.getText().toString();

                // One combined check covers all three fields. Any empty field shows the single
                // "column is empty" alert.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(code)) {
                    AlertHelper.showErrorAlert(ResetPasswordWithCodeActivity.this, R.string.sign_column_is_empty);
                    return;
                }

                // For example, a 5-character password is rejected and focus returns to the
                // password field.
                if (password.length() < 6) {
                    edittextResetPasswordInput.requestFocus();
                    AlertHelper.showErrorAlert(ResetPasswordWithCodeActivity.this, R.string.sign_password_ver_is_null);
                    return;
                }

                // Focus moves to the confirm field when the entries differ. Otherwise the request
                // proceeds with the typed code.
                if (!password.equals(confirmPassword)) {
                    edittextResetConfirmPasswordInput.requestFocus();
                    AlertHelper.showErrorAlert(ResetPasswordWithCodeActivity.this, R.string.sign_password_confirm_ver_is_error);
                } else {
                    resetPasswordWithToken(password, code);
                }
            }
        });


    }

    private void findViews() {
        edittextResetPasswordInput = findViewById(R.id.edittext_reset_password_input);
        edittextResetConfirmPasswordInput = findViewById(R.id.edittext_reset_confirm_password_input);
        edittextResetCodeInput = findViewById(R.id.edittext_reset_code_input);
        buttonResetPassword = findViewById(R.id.button_reset_password);
    }

    protected void resetPasswordWithToken(final String password, final String code) {
        FirebaseCrashlytics.getInstance().log("reset password with token");

        // A logged-in user is stopped before the spinner appears. No network reachability check
        // runs here.
        if (AccountManager.getInstance().isLogin()) {
            AlertHelper.showErrorAlert(this, getString(R.string.forgot_error_no_logout));
            return;
        }

        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.progress_loading));
        mProgress.setCancelable(false);
        mProgress.show();

        // The typed code goes in the same first argument that `ResetPasswordActivity` uses for its
        // token.
        AccountManager.getInstance().resetPassword(
                code,
                password,
                result -> {
                    mProgress.dismiss();

                    Toast.makeText(this, R.string.forgot_confirm_success, Toast.LENGTH_LONG).show();

                    // The flag is set before login is started, the same way
                    // `ResetPasswordActivity` does it.
                    LoginActivity.resetPasswordWithTokenConfirmed = true;
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                },
                error -> {
                    mProgress.dismiss();
                    // The form stays filled, so the user can fix the code or password and submit
                    // again.
                    AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is hidden whenever the screen pauses, even if a request is still pending.
        if (null != mProgress) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }
}
