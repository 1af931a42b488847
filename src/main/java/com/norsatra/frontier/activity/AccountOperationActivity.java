/*
 * Shows a menu with three buttons, each opening another account screen: sign-up, confirmation-code
 * entry or resend-email. onCreate sets up the window and layout, records the screen with
 * Crashlytics, then calls initView. initView binds the buttons and registers this activity as the
 * one click listener for all of them.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

public class AccountOperationActivity extends Activity implements View.OnClickListener{
	
	protected View btnSignUp;
	protected View btnEnterCode;
	protected View btnResendEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.account_operation_activity);
		FirebaseCrashlytics.getInstance().log("enter AccountOperationActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "AccountOperationActivity");
		initView();
	}
	
	/**
	 * Protected, so a subclass can override it. It must run after setContentView, because
	 * findViewById returns null before a layout is set.
	 */
	protected void initView(){
		btnSignUp = findViewById(R.id.button_account_sign_up);
		btnEnterCode = findViewById(R.id.button_account_enter_code);
		btnResendEmail = findViewById(R.id.button_account_resend_email);
		btnResendEmail.setOnClickListener(this);
		btnEnterCode.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// One handler serves all three buttons and dispatches on the view id. No case calls
		// finish, so this menu stays on the back stack beneath the opened screen.
		switch (v.getId()) {
			case R.id.button_account_enter_code:
				intent = new Intent(this,ConfirmationCodeActivity.class);
				this.startActivity(intent);
				break;
			case R.id.button_account_resend_email:
				intent = new Intent(this,ResendEmailActivity.class);
				this.startActivity(intent);
				break;
			case R.id.button_account_sign_up:
				intent = new Intent(this,SignUpActivity.class);
				this.startActivity(intent);
				break;
			// Clicks from any other view id are ignored.
			default:
				break;
		}
	}
}
