/*
 * Shows a calibration scale of 15 steps for the current device, marks the step the device already
 * has, lets the user pick another and writes the chosen step number to the device. onCreate fills
 * the fixed labels for the unit in use and preselects the starting step by calling performClick,
 * so it runs the same listener a user tap would. Each step listener stores its number in textIndex
 * and repaints the scale. On confirm, aylaCallParams gets the calibration key and a message
 * carrying device2 goes to the handler. The handler calls setProperty with that key and textIndex,
 * then closes the screen on success or shows an error alert on failure.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.CustomTextView;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.HashMap;
import java.util.Map;

import tw.rendalia.norsatra.AlertHelper;

/**
 *
 * Lets the user pick a calibration offset for the device
 * and sends the selected step to it.
 *
 */
public class SetUpActivity extends Activity {

	
	private ImageButton cancelImageButton, confirmImageButton;
	private CustomTextView startTempTextView, endTempTextView;
	private CustomTextView setUP1, setUP2, setUP3, setUP4, setUP5, setUP6, setUP7, setUP8, setUP9, setUP10, setUP11, setUP12, setUP13, setUP14, setUP15;
	
	/**
	 * All values come from intent extras; startTemp and endTemp must be non-empty or the screen is
	 * left unbound.
	 */
	private String deviceName, startTemp, endTemp, calibrationState, setUpValue;
	private boolean isCelsius = true;
	private SafeProgressDialog mProgress;
	private MyApplication myApplication;

	/**
	 * The property key sent by updatedevice_getproperties; it is empty until confirm sets it.
	 */
	String aylaCallParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);

		Util.displayStatusBar(getWindow());
		
		setContentView(R.layout.set_up);

		FirebaseCrashlytics.getInstance().log("enter SetUpActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SetUpActivity");
		
		myApplication = (MyApplication)getApplication();		
		// Without a current device the method stops before any view is bound, so no labels are
		// filled and no button responds.
		if(myApplication.device2==null){
			return;
		}
		
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("deviceName");
		startTemp = intent.getStringExtra("startTemp");
		endTemp = intent.getStringExtra("endTemp");
		calibrationState = intent.getStringExtra("calibrationState");
		setUpValue = intent.getStringExtra("setUpValue");
		isCelsius = intent.getBooleanExtra("isCelsius", true);
		
		if(TextUtils.isEmpty(startTemp)||TextUtils.isEmpty(endTemp))
			return;
		
		findViewsById();
		
		setOnListener();
		
		// The start temperature is shown as the whole part. In Celsius the end value is added
		// after a "." with the unit, and in Fahrenheit only the unit sign is shown.
		startTempTextView.setText(""+Util.hex2decimal(startTemp));
		
		
		
		if(isCelsius){
			endTempTextView.setText("." + Util.hex2decimal(endTemp) + "℃");

			
			// Even steps keep these fixed labels; setDefault never resets them. Step n stands for
			// (n-8)/2 degrees Celsius, so step 2 is -3 and step 8 is 0.
			setUP2.setText("-3");
			setUP4.setText("-2");	
			setUP6.setText("-1");					
			setUP8.setText("0");
			setUP10.setText("1");
			setUP12.setText("2");
			setUP14.setText("3");	
		}else{
			endTempTextView.setText("℉");	

			// In Fahrenheit step n stands for n-8 degrees, twice the Celsius value, so step 2 is
			// -6 and step 14 is 6.
			setUP2.setText("-6");
			setUP4.setText("-4");	
			setUP6.setText("-2");					
			setUP8.setText("0");
			setUP10.setText("2");
			setUP12.setText("4");
			setUP14.setText("6");	
		}
		
		int status;
		// An explicit setUpValue extra takes precedence over the calibration state from the
		// device. Integer.parseInt throws NumberFormatException if that extra is not a whole
		// number.
		if(setUpValue!=null){
			status = Integer.parseInt(setUpValue);
		}else{
			status = Util.hex2decimal(calibrationState);
		}
		
		// A status outside 1 to 15 selects nothing, and textIndex stays 0.
		if(status==1){
			setUP1.performClick();
		}else if(status==2){
			setUP2.performClick();
		}else if(status==3){
			setUP3.performClick();
		}else if(status==4){
			setUP4.performClick();
		}else if(status==5){
			setUP5.performClick();
		}else if(status==6){
			setUP6.performClick();
		}else if(status==7){
			setUP7.performClick();
		}else if(status==8){
			setUP8.performClick();
		}else if(status==9){
			setUP9.performClick();
		}else if(status==10){
			setUP10.performClick();
		}else if(status==11){
			setUP11.performClick();
		}else if(status==12){
			setUP12.performClick();
		}else if(status==13){
			setUP13.performClick();
		}else if(status==14){
			setUP14.performClick();
		}else if(status==15){
			setUP15.performClick();
		}
		
	}
	
	
	private void findViewsById(){
		cancelImageButton = findViewById(R.id.cancel_image_button);
		confirmImageButton = findViewById(R.id.confirm_image_button);
		
		startTempTextView = findViewById(R.id.start_temp_text_view);
		endTempTextView = findViewById(R.id.end_temp_text_view);
		
		setUP1 = findViewById(R.id.set_up_1_text_view);
		setUP2 = findViewById(R.id.set_up_2_text_view);
		setUP3 = findViewById(R.id.set_up_3_text_view);
		setUP4 = findViewById(R.id.set_up_4_text_view);
		setUP5 = findViewById(R.id.set_up_5_text_view);
		setUP6 = findViewById(R.id.set_up_6_text_view);
		setUP7 = findViewById(R.id.set_up_7_text_view);
		setUP8 = findViewById(R.id.set_up_8_text_view);
		setUP9 = findViewById(R.id.set_up_9_text_view);
		setUP10 = findViewById(R.id.set_up_10_text_view);
		setUP11 = findViewById(R.id.set_up_11_text_view);
		setUP12 = findViewById(R.id.set_up_12_text_view);
		setUP13 = findViewById(R.id.set_up_13_text_view);
		setUP14 = findViewById(R.id.set_up_14_text_view);
		setUP15 = findViewById(R.id.set_up_15_text_view);
		

	}
	
	private void setOnListener(){
		cancelImageButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
			
		});
		
		confirmImageButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			
				// A new dialog is built on every confirm. It cannot be cancelled, so the user
				// waits until a callback or onPause dismisses it.
				mProgress = new SafeProgressDialog(SetUpActivity.this);
				mProgress.setProgressStyle(SafeProgressDialog.STYLE_SPINNER);
				mProgress.setMessage(getResources().getText(R.string.load));
				mProgress.setCancelable(false);
				mProgress.show();
				
				Map<String, String> params = new HashMap<>();	
				params.put("names", Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION);
				// This must be set before the message is sent, because the handler reads it as the
				// property name.
				aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION;
				
				// The handler ignores the what value (1) and only casts obj to NorsaTraDevice.
				Message m = h_updatedevice_getproperties.obtainMessage(1, myApplication.device2);
				h_updatedevice_getproperties.sendMessage(m);
				

			}
			
		});
		
		setUP1.setOnClickListener(new SetUpOnClickListener(1));
		setUP2.setOnClickListener(new SetUpOnClickListener(2));		
		setUP3.setOnClickListener(new SetUpOnClickListener(3));
		setUP4.setOnClickListener(new SetUpOnClickListener(4));
		setUP5.setOnClickListener(new SetUpOnClickListener(5));
		setUP6.setOnClickListener(new SetUpOnClickListener(6));
		setUP7.setOnClickListener(new SetUpOnClickListener(7));
		setUP8.setOnClickListener(new SetUpOnClickListener(8));
		setUP9.setOnClickListener(new SetUpOnClickListener(9));
		setUP10.setOnClickListener(new SetUpOnClickListener(10));
		setUP11.setOnClickListener(new SetUpOnClickListener(11));
		setUP12.setOnClickListener(new SetUpOnClickListener(12));
		setUP13.setOnClickListener(new SetUpOnClickListener(13));
		setUP14.setOnClickListener(new SetUpOnClickListener(14));
		setUP15.setOnClickListener(new SetUpOnClickListener(15));
		
	}
	
	
	/**
	 * Each instance holds one fixed step number from 1 to 15, given in setOnListener.
	 */
	private class SetUpOnClickListener implements OnClickListener{
		private int index;
		private SetUpOnClickListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			// The step is stored first, so a confirm sends the last step selected, whether by a
			// tap or by the preselection in onCreate.
			textIndex=index;
			// Resetting first clears the previous highlight and puts "." back on every odd step,
			// so only the selected odd step shows its half-step value.
			setDefault();
			if(isCelsius){
				if(index==1){
					setSelect(setUP1);
					// Odd steps show their value only while selected. For example, index 3 in
					// Celsius gives (3-8)/2 = -2.5.
					setUP1.setText("-3.5");
					
				}else if(index==2){
					setSelect(setUP2);
				}else if(index==3){
					setSelect(setUP3);
					setUP3.setText("-2.5");
				}else if(index==4){
					setSelect(setUP4);
				}else if(index==5){
					setSelect(setUP5);
					setUP5.setText("-1.5");
				}else if(index==6){
					setSelect(setUP6);
				}else if(index==7){
					setSelect(setUP7);
					setUP7.setText("-0.5");
				}else if(index==8){
					setSelect(setUP8);
				}else if(index==9){
					setSelect(setUP9);
					setUP9.setText("0.5");
				}else if(index==10){
					setSelect(setUP10);
				}else if(index==11){
					setSelect(setUP11);
					setUP11.setText("1.5");
				}else if(index==12){
					setSelect(setUP12);
				}else if(index==13){
					setSelect(setUP13);
					setUP13.setText("2.5");
				}else if(index==14){
					setSelect(setUP14);
				}else if(index==15){
					setSelect(setUP15);
					setUP15.setText("3.5");
				}
			}else{
				if(index==1){
					setSelect(setUP1);
					// The Fahrenheit half-steps are odd whole numbers, n-8. For example, index 1
					// gives -7 and index 15 gives 7.
					setUP1.setText("-7");
					
				}else if(index==2){
					setSelect(setUP2);
				}else if(index==3){
					setSelect(setUP3);
					setUP3.setText("-5");
				}else if(index==4){
					setSelect(setUP4);
				}else if(index==5){
					setSelect(setUP5);
					setUP5.setText("-3");
				}else if(index==6){
					setSelect(setUP6);
				}else if(index==7){
					setSelect(setUP7);
					setUP7.setText("-1");
				}else if(index==8){
					setSelect(setUP8);
				}else if(index==9){
					setSelect(setUP9);
					setUP9.setText("1");
				}else if(index==10){
					setSelect(setUP10);
				}else if(index==11){
					setSelect(setUP11);
					setUP11.setText("3");
				}else if(index==12){
					setSelect(setUP12);
				}else if(index==13){
					setSelect(setUP13);
					setUP13.setText("5");
				}else if(index==14){
					setSelect(setUP14);
				}else if(index==15){
					setSelect(setUP15);
					setUP15.setText("7");
				}
			}
		}
		
	}
	
	
	/**
	 * This highlights one step. Call it after setDefault, or the previous step stays highlighted
	 * too.
	 */
	private void setSelect(CustomTextView textView){
		textView.setTextColor(getResources().getColor(R.color.temp_selected));
		textView.setBackgroundResource(R.drawable.white);
	}
	
	/**
	 * This returns all 15 steps to the unselected colours and sets only the odd steps' text to
	 * ".". The even labels from onCreate are kept.
	 */
	private void setDefault(){
		
		int color = getResources().getColor(R.color.white);
		setUP1.setTextColor(color);
		setUP1.setBackgroundResource(R.color.temp_digit);		
		setUP1.setText(".");
		setUP2.setTextColor(color);
		setUP2.setBackgroundResource(R.color.temp_digit);
		setUP3.setTextColor(color);		
		setUP3.setBackgroundResource(R.color.temp_digit);
		setUP3.setText(".");
		setUP4.setTextColor(color);		
		setUP4.setBackgroundResource(R.color.temp_digit);
		setUP5.setTextColor(color);		
		setUP5.setBackgroundResource(R.color.temp_digit);
		setUP5.setText(".");
		setUP6.setTextColor(color);		
		setUP6.setBackgroundResource(R.color.temp_digit);
		setUP7.setText(".");
		setUP7.setTextColor(color);		
		setUP7.setBackgroundResource(R.color.temp_digit);
		setUP8.setTextColor(color);		
		setUP8.setBackgroundResource(R.color.temp_digit);
		setUP9.setTextColor(color);		
		setUP9.setBackgroundResource(R.color.temp_digit);
		setUP9.setText(".");
		setUP10.setTextColor(color);		
		setUP10.setBackgroundResource(R.color.temp_digit);
		setUP11.setTextColor(color);		
		setUP11.setBackgroundResource(R.color.temp_digit);
		setUP11.setText(".");
		setUP12.setTextColor(color);		
		setUP12.setBackgroundResource(R.color.temp_digit);
		setUP13.setTextColor(color);		
		setUP13.setBackgroundResource(R.color.temp_digit);
		setUP13.setText(".");
		setUP14.setTextColor(color);		
		setUP14.setBackgroundResource(R.color.temp_digit);
		setUP15.setTextColor(color);		
		setUP15.setBackgroundResource(R.color.temp_digit);	
		setUP15.setText(".");
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * The selected step number, 1 to 15, sent as the property value; it is 0 until a step is
	 * selected.
	 */
	private int textIndex;

	/**
	 * This Handler is created without a Looper argument, so it uses the looper of the thread that
	 * creates the activity, and the property write starts on that thread.
	 */
	private Handler h_updatedevice_getproperties = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		updatedevice_getproperties((NorsaTraDevice)msg.obj);
    	}
    };
    
    /**
     * On success the dialog is dismissed if shown and the screen closes. On failure the dialog is
     * dismissed and the localized error, passed through ErrorMessageTranslator, is shown, while
     * the screen stays open so the user can confirm again.
     */
    private void updatedevice_getproperties(NorsaTraDevice device){
    	
    	device.setProperty(aylaCallParams, textIndex, datapoint -> {

			if(mProgress!=null&&mProgress.isShowing())
				mProgress.dismiss();
			finish();

		}, e -> {

			if( mProgress != null && mProgress.isShowing() ){
				mProgress.dismiss();
			}
			AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(e.getLocalizedMessage()));

		});

    }

	/**
	 * Dismissing here stops the dialog from outliving the visible screen; the isShowing checks in
	 * the callbacks cover a dialog already gone.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mProgress!=null&&mProgress.isShowing())
			mProgress.dismiss();
	}
}
