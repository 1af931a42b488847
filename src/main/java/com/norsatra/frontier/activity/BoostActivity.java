/*
 * Lets the user pick one of three radio options and returns the choice to the calling activity as
 * a result. findViewsById runs before setOnListener because the listeners read the fields it
 * fills. Confirm puts "1", "2" or "3" under Constants.MAIN_RESULTS_DATA_KEY with RESULT_OK.
 * Cancel, back, and confirm with nothing checked all return RESULT_CANCELED.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

public class BoostActivity extends Activity {
	
	private RadioButton h1RadioButton;
	private RadioButton h2RadioButton;
	private RadioButton h3RadioButton;
	private View cancelImageButton;
	private View confirmImageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.boost);
		FirebaseCrashlytics.getInstance().log("enter BoostActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "BoostActivity");
		findViewsById();
		setOnListener();
	}
	
	private void findViewsById(){
		cancelImageButton = findViewById(R.id.cancel_image_button);
		confirmImageButton = findViewById(R.id.confirm_image_button);
		h1RadioButton =  (RadioButton)findViewById(R.id.h1_radio_button);
		h2RadioButton =  (RadioButton)findViewById(R.id.h2_radio_button);
		h3RadioButton =  (RadioButton)findViewById(R.id.h3_radio_button);
		// Preselects the first option, so confirm normally has a value to return.
		h1RadioButton.setChecked(true);
	}
	
	private void setOnListener(){
		cancelImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		confirmImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and a later checked button overwrites an earlier one. If
				// h2 and h3 were both checked, the result would be "3".
				String result = null;
				if(h1RadioButton.isChecked()){
					result = "1";
				}
				if(h2RadioButton.isChecked()){
					result = "2";
				}
				if(h3RadioButton.isChecked()){
					result = "3";
				}
				// result stays null only when none of the three buttons is checked; that case
				// falls back to the cancel path.
				if(result != null){
					Intent intent = new Intent();
					intent.putExtra(Constants.MAIN_RESULTS_DATA_KEY, result);
					BoostActivity.this.setResult(RESULT_OK, intent);
					finish();
				}else{
					onBackPressed();
				}
			}
		});		
	}
	
	/**
	 * Returns RESULT_CANCELED with an empty intent and finishes, so the caller gets a result on
	 * every exit path.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		BoostActivity.this.setResult(RESULT_CANCELED, intent);
		finish();
	}

}
