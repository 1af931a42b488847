/*
 * Takes a confirmation code typed by the user and submits it through AccountManager. Clicking send
 * trims the input; an empty code shows an error alert, otherwise a spinner is shown and the code
 * is sent. On success the spinner closes and an alert appears whose button opens LoginActivity and
 * finishes this screen. On failure the error message is translated and shown in an alert.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import tw.rendalia.norsatra.AlertHelper;

public class ConfirmationCodeActivity extends Activity {
	private static final String LOG_TAG = "ConfirmationCodeActivity";
	
	private View btnConfirmationSend;
	private EditText editTextCodeInput; 
	/**
	 * showProgress creates a new dialog on each send, and the callbacks dismiss whichever dialog
	 * was created last.
	 */
	private SafeProgressDialog mProgress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.confirmation_code_activity);
		FirebaseCrashlytics.getInstance().log("enter ConfirmationCodeActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ConfirmationCodeActivity");
		initView();
	}
	
	protected void initView(){
		editTextCodeInput = findViewById(R.id.edittext_confirmation_input_code);
		btnConfirmationSend = findViewById(R.id.button_confirmation_send);
		
		btnConfirmationSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the input is trimmed, a code made only of spaces counts as empty and is
				// rejected.
				String code = editTextCodeInput.getText().toString().trim();
				if(!TextUtils.isEmpty(code)){
					// The dialog must exist before sendConfirmationCode runs, because both
					// callbacks call mProgress.dismiss without a null check.
					showProgress();
					sendConfirmationCode(code);
				}else{
					AlertHelper.showErrorAlert(ConfirmationCodeActivity.this, R.string.please_enter_confirmation_code);
				}
			}
		});
	}
	
	private void showProgress(){
		mProgress = new SafeProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getResources().getText(R.string.progress_loading));
		// Not cancelable, so the user cannot close the spinner while the request is pending.
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	private void sendConfirmationCode(final String code) {

		FirebaseCrashlytics.getInstance().log("sendConfirmationCode");

		AccountManager.getInstance().confirmCode(code,
				(result) -> {
					mProgress.dismiss();
					// LoginActivity opens only when the alert's button is pressed. finish then
					// removes this screen, so pressing back from login does not return to it.
					AlertHelper.showAlert(ConfirmationCodeActivity.this, "", ConfirmationCodeActivity.this.getString(R.string.sign_confirm_success), (dialog, which) -> {
							startActivity(new Intent(ConfirmationCodeActivity.this, LoginActivity.class));
							finish();
					});
				},
				(error) -> {
					mProgress.dismiss();
					String error_str =  ErrorMessageTranslator.translate(error.getMessage());
					AlertHelper.showErrorAlert(ConfirmationCodeActivity.this, error_str);
				});
	}
	
}
