/*
 * Shows a device temperature, lets the user switch the display between Celsius and Fahrenheit,
 * then writes the chosen format to the device. onCreate reads the temperature parts and the unit
 * from the launching intent, builds temperature from them and fills the views. Each toggle
 * converts the stored temperature in place. Confirm shows a spinner and posts
 * myApplication.device2 to a Handler, which sets the temperature-format property. Success finishes
 * the screen; failure shows a toast.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.view.CustomTextView;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ConversionActivity extends Activity  {
	
	private ImageButton cancelImageButton;
	private ImageButton confirmImageButton;
	private ImageButton tempButton;
	private CustomTextView startTemperatureCustomTextView;
	private CustomTextView endTemperatureCustomTextView;
	private MyApplication myApplication;
	private String startTemp;
	private String endTemp;
	private String deviceName;
	private String calibrationState;
	private String setUpValue;
	private boolean isCelsius;
	private boolean isCelsiusDefault;
	/**
	 * Holds the current value in the unit shown. Each toggle overwrites it unrounded, so repeated
	 * toggles carry only floating-point drift, not formatting loss.
	 */
	private double temperature;
	private String temperatureString;
	private int CONVERSIONLENGTH = 2;
	private String TAG = "ConversionActivity";
	/**
	 * Stays -1 until confirm sets it to DEVICE_PROPERTIES_VALUE_0 or DEVICE_PROPERTIES_VALUE_1,
	 * which happens before the Handler uses it.
	 */
	private int sendValue = -1;
	private SafeProgressDialog mProgress;
	private String aylaCallParams = "";
	/**
	 * This Handler takes no Looper argument, so it binds to the thread that creates the activity.
	 * The device write therefore starts on that thread.
	 */
	private Handler h_updatedevice_getproerties = new Handler(){
		public void handleMessage(android.os.Message msg) {
            NorsaTraDevice device = (NorsaTraDevice)msg.obj;
            updatedevice_getproerties( device, Constants.DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT);
		}
		
	};
	/**
	 * Formats to one decimal place in the default locale, so the separator may be a comma. This is
	 * why the toggle splits on both '.' and ','.
	 */
	private static final String FORMAT = "%.1f";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.conversion);
		FirebaseCrashlytics.getInstance().log("enter ConversionActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ConversionActivity");
		myApplication=(MyApplication)getApplication();
		// Without a device, onCreate returns before the views are bound, so the buttons get no
		// listeners.
		if(myApplication.device2==null){
			return;
		}
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("deviceName");
		startTemp = intent.getStringExtra("startTemp");
		endTemp = intent.getStringExtra("endTemp");
		calibrationState = intent.getStringExtra("calibrationState");
		setUpValue = intent.getStringExtra("setUpValue");
		// Defaults to Celsius when the extra is missing.
		isCelsius = intent.getBooleanExtra("isCelsius", true);
		isCelsiusDefault = isCelsius;
		// Missing temperature parts also return early, leaving the screen without listeners or
		// text.
		if(TextUtils.isEmpty(startTemp) || TextUtils.isEmpty(endTemp)){
			return;
		}
		
		// Joins the two converted parts with a dot. Parts 25 and 5 give "25.5" and 25.5, while a
		// fractional part of 12 would read as .12.
		temperature = Double.valueOf(Util.hex2decimal(startTemp) + "." + Util.hex2decimal(endTemp));
		temperatureString = Util.hex2decimal(startTemp) + "." + Util.hex2decimal(endTemp);
		findViewsById();
		setOnListener();
		
		// In Fahrenheit only the whole part and the unit are shown; the fractional part is dropped
		// from the display.
		if(isCelsius){
			tempButton.setBackgroundResource(R.drawable.temp_c_selector);
			startTemperatureCustomTextView.setText("" + Util.hex2decimal(startTemp));
			endTemperatureCustomTextView.setText("." + Util.hex2decimal(endTemp) + "℃");
		}else{
			tempButton.setBackgroundResource(R.drawable.temp_f_selector);
			startTemperatureCustomTextView.setText("" + Util.hex2decimal(startTemp));
			endTemperatureCustomTextView.setText("℉");
		}
	}
	
	/**
	 * Converts in place: 25.5 becomes 25.5 * 1.8 + 32 = 77.9, which formats as "77.9" in a locale
	 * that uses a dot.
	 */
	private String calculateFahrenheit(){
		temperature = temperature * 1.8 + 32;
		return String.format(FORMAT, temperature);
	}
	
	/**
	 * The inverse of calculateFahrenheit: 77.9 returns to 25.5, up to floating-point error.
	 */
	private String calculateCelsius(){
		temperature = (temperature - 32)/1.8;
		return String.format(FORMAT, temperature);
	}
	
	private void findViewsById(){
		cancelImageButton = findViewById(R.id.cancel_image_button);
		confirmImageButton = findViewById(R.id.confirm_image_button);
		tempButton = findViewById(R.id.temp_c_f_image_button);
		startTemperatureCustomTextView = findViewById(R.id.start_temperature_text_view);
		endTemperatureCustomTextView = findViewById(R.id.end_temperature_text_view);
	}
	
	
	
	private void setOnListener(){
		cancelImageButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		confirmImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the unit currently shown rather than isCelsiusDefault, so toggling before
				// confirm changes the device setting.
				if(isCelsius == true){
					sendValue = Constants.DEVICE_PROPERTIES_VALUE_0;
				}else{
					sendValue = Constants.DEVICE_PROPERTIES_VALUE_1;
				}
				mProgress = new SafeProgressDialog(ConversionActivity.this);
     	    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     	    	mProgress.setMessage(getResources().getText(R.string.load));
     	    	mProgress.setCancelable(false);
     	    	mProgress.show();
     	    	Map<String,String> params = new HashMap<String,String>();
     	    	params.put("names", Constants.DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT);
                aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT;
     	    	// Passes the device as obj with what = 1. handleMessage ignores what and casts obj
     	    	// to NorsaTraDevice.
     	    	Message message=h_updatedevice_getproerties.obtainMessage(1, myApplication.device2);
      			h_updatedevice_getproerties.sendMessage(message);

			}
		});
		
		tempButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(isCelsius == true){
					tempButton.setBackgroundResource(R.drawable.temp_f_selector);
					isCelsius = false;
					temperatureString = calculateFahrenheit();
					String temp0;
					// Picks whichever separator actually splits the string. For "77.9", splitting
					// on the dot gives two parts and splitting on the comma gives one.
					if(temperatureString.split("\\.").length>temperatureString.split("\\,").length){
						temp0 = temperatureString.split("\\.")[0];
					}else{
						temp0 = temperatureString.split("\\,")[0];
					}
					Log.d(TAG, "temp st:" + temperatureString);
					startTemperatureCustomTextView.setText(""+temp0);
					endTemperatureCustomTextView.setText("℉");
				}else{
					tempButton.setBackgroundResource(R.drawable.temp_c_selector);
					isCelsius = true;
					temperatureString = calculateCelsius();
					String temp0 = "";
					String temp1 = "";
					// Both parts are displayed here, so "25.5" shows as 25 and .5℃.
					if(temperatureString.split("\\.").length>temperatureString.split("\\,").length){
						temp0 = temperatureString.split("\\.")[0];
						temp1 = temperatureString.split("\\.")[1];
					}else{
						temp0 = temperatureString.split("\\,")[0];
						temp1 = temperatureString.split("\\,")[1];
					}
					Log.d(TAG, "temp st:" + temperatureString);
					startTemperatureCustomTextView.setText(""+temp0);
					endTemperatureCustomTextView.setText("." + temp1 + "℃");
				}
				
			}
		});
	}
	/**
	 * Only finishes the activity; it is reached after the property write succeeds.
	 */
	private void goSetting(){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Finishes without setting a result, so the caller sees RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Writes sendValue to the named property. Both callbacks dismiss the spinner only if it still
	 * exists and is showing, because onPause may already have dismissed it.
	 */
	private void updatedevice_getproerties(NorsaTraDevice device,String proerties) {
		device.setProperty(
				proerties,
				sendValue,
				success ->{
					if(mProgress!=null && mProgress.isShowing()) mProgress.dismiss();
					goSetting();
		 		},
				error ->{
					if(mProgress!=null && mProgress.isShowing()) mProgress.dismiss();
					Toast.makeText(ConversionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the spinner when the activity pauses, so the dialog is not left attached while
		// the activity is in the background.
		if(mProgress!=null && mProgress.isShowing()) mProgress.dismiss();
	}
}
