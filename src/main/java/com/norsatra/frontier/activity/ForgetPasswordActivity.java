/*
 * Collects an email address, checks it locally, and asks AccountManager to send a password reset
 * while a spinner that cannot be cancelled covers the request. On success, the alert's button
 * takes the user to ResetPasswordWithCodeActivity and closes this screen. On failure the spinner
 * is dismissed and the translated error is shown, leaving the form open for another try.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import tw.rendalia.norsatra.AlertHelper;

public class ForgetPasswordActivity extends Activity {

	private View buttonForgetPasswordSend;
	private EditText edittextForgetPasswordAccountInput;
	private SafeProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.forget_password);
		FirebaseCrashlytics.getInstance().log("enter ForgetPasswordActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ForgetPasswordActivity");
		initView();
        setViewListener();

	}

	private void setViewListener() {
		buttonForgetPasswordSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed first, so an address made only of spaces counts as empty
				// and gets the empty-field message rather than the format one.
				String email = edittextForgetPasswordAccountInput.getText().toString().trim();
				
				if(email.isEmpty()) {
					AlertHelper.showErrorAlert(ForgetPasswordActivity.this, R.string.sign_account_ver_is_null);
					edittextForgetPasswordAccountInput.requestFocus();
					return;
				}

				// The second check uses Android's email pattern. Each failed check shows its own
				// message and puts focus back in the field without sending a request.
				if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					AlertHelper.showErrorAlert(ForgetPasswordActivity.this,
							R.string.login_account_must_be_valid_email);
					edittextForgetPasswordAccountInput.requestFocus();
					return;
				}
				// The spinner is shown before the request and cannot be cancelled, so it stays in
				// front until one of the two callbacks dismisses it.
				mProgress = new SafeProgressDialog(ForgetPasswordActivity.this);
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setMessage(getResources().getText(
						R.string.progress_loading));
				mProgress.setCancelable(false);
				mProgress.show();
				resetPassword();
			}
		});
	}

	protected void initView() {
		edittextForgetPasswordAccountInput = findViewById(R.id.edittext_forget_password_account_input);
		buttonForgetPasswordSend = findViewById(R.id.button_forget_password_send);
	}


	/**
	 * Reads the field again instead of taking the value already checked; it is the same trimmed
	 * text as long as nothing changes the field in between.
	 */
	private void resetPassword() {
		String email = edittextForgetPasswordAccountInput.getText().toString().trim();
		AccountManager.getInstance().forgotPassword(ForgetPasswordActivity.this,
					email,dataFormation ->{
				mProgress.dismiss();
				AlertHelper.showAlert(ForgetPasswordActivity.this, "",
							getString(R.string.forgot_success),
					(dialog, which) -> {
						// Cleared before the code screen opens; the flag is a static member of
						// LoginActivity.
						LoginActivity.resetPasswordWithTokenConfirmed = false;
						startActivity(new Intent(ForgetPasswordActivity.this,
								ResetPasswordWithCodeActivity.class));
						finish();
					});
				},error ->
				{
					mProgress.dismiss();
					AlertHelper.showErrorAlert(ForgetPasswordActivity.this,
							ErrorMessageTranslator.translate(error.getMessage()));
				}
			);
}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner is also dismissed if the screen leaves the foreground while the request is
		// still pending.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}
}
