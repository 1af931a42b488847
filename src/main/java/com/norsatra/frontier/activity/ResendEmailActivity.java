/*
 * Asks the account service to resend a confirmation email to an address the user types. On a tap,
 * the send button's handler trims the input and checks that it is non-empty and looks like an
 * email. Only when both checks pass does it call `resendEmail`. That method shows a blocking
 * spinner and hands the address to `AccountManager` with a success callback and an error callback.
 * Success shows a toast and closes the screen a second later; an error shows a translated alert
 * and leaves the form open for another try.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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
import tw.rendalia.norsatra.EmailChecker;

public class ResendEmailActivity extends Activity {

    private EditText editTextEmailInput;
    private View btnSend;

    private SafeProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.resend_email_activity);
        FirebaseCrashlytics.getInstance().log("enter ResendEmailActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ResendEmailActivity");

        initView();
    }

    protected void initView() {
        editTextEmailInput = findViewById(R.id.edittext_resend_email_input);
        btnSend = findViewById(R.id.button_resend_email_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = editTextEmailInput.getText().toString().trim();

                boolean verResult = true;
                // The checks run in order: empty input gets the "null" message and the format
                // check is skipped. Only one alert is shown per tap.
                if (TextUtils.isEmpty(email.trim())) {
                    AlertHelper.showErrorAlert(ResendEmailActivity.this, R.string.sign_account_ver_is_null);
                    verResult = false;
                } else if (!EmailChecker.Companion.isEmail(email.trim())) {
                    AlertHelper.showErrorAlert(ResendEmailActivity.this, R.string.sign_account_ver_is_not_email);
                    verResult = false;
                }

                // `resendEmail` runs only when neither check failed.
                if (verResult) {
                    resendEmail(email);
                }
            }
        });
    }

    private void showProgress() {
        // A new dialog is created on every call and replaces the reference in `mProgress`. The
        // callbacks dismiss whichever one is stored there when they run.
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.progress_loading));
        // Non-cancelable, so Back cannot close the spinner while the request is pending.
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private void resendEmail(String email) {
        showProgress();
        AccountManager.getInstance().resendConfirmationEmail(
                this,
                email,
                result1 -> {
                    mProgress.dismiss();
                    Toast.makeText(ResendEmailActivity.this, getString(R.string.sign_success), Toast.LENGTH_SHORT).show();

                    // The screen closes 1000 ms after the toast appears, not immediately.
                    new Handler().postDelayed(this::finish, 1000);
                },
                error -> {
                    mProgress.dismiss();
                    // The form is kept, so the user can correct the address and send again.
                    AlertHelper.showErrorAlert(ResendEmailActivity.this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
                }
        );
    }
}
