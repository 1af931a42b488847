/*
 * Presents the settings menu for the current device and opens the screen for each action:
 * renaming, calibration, unit conversion, sharing and geofence. The name, temperature, calibration
 * and unit extras received at start are passed unchanged to each sub-screen through putExtra.
 * Sharing is enabled only when device2 reports the user as owner. Geofence opens only once fine
 * location permission is granted, and the permission is requested first if needed. A renamed
 * device name returned from the edit screen replaces deviceName, and on back the name and current
 * unit go back to the caller as the result.
 */
package com.norsatra.frontier.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

/**
 * Device settings menu: rename, calibration, unit conversion and sharing.
 *
 */
public class SettingActivity extends Activity {

	protected View editNameImageButton, setUpImageButton, conversionImageButton, shareImageButton, backImageButton;
	
	protected String deviceName;
	private String startTemp, endTemp, calibrationState, setUpValue;
	private boolean isCelsius;
	/**
	 * Request code matched in onActivityResult to take the new name from the edit screen.
	 */
	protected int REQ_EDIT_NAME = 123;
	private static final int LOCATION_PERMISSION_REQ_CODE = 124;
	
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.restartAppIfPermissionIsRevoked(this);

		Util.displayStatusBar(getWindow());
		
		setContentView(R.layout.setting);
		FirebaseCrashlytics.getInstance().log("enter SettingActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SettingActivity");


		Intent intent = getIntent();
		deviceName = intent.getStringExtra("deviceName");
		
		startTemp = intent.getStringExtra("startTemp");
		endTemp = intent.getStringExtra("endTemp");
		calibrationState = intent.getStringExtra("calibrationState");
		setUpValue = intent.getStringExtra("setUpValue");
		isCelsius = intent.getBooleanExtra("isCelsius", true);
		myApplication = (MyApplication)getApplication();		
		// Without a current device, views and listeners are never bound, so none of the buttons
		// respond.
		if(myApplication.device2==null){
			return;
		}
		
		findViewsById();
		
		setButtonImages();
		
		setOnListener();
	}
	
	
	
	protected void findViewsById(){
		editNameImageButton = findViewById(R.id.edit_name_image_button);
		setUpImageButton = findViewById(R.id.set_up_image_button);
		conversionImageButton = findViewById(R.id.conversion_image_button);
		shareImageButton = findViewById(R.id.share_image_button);
		backImageButton = findViewById(R.id.back_image_button);		
	}
	

	
	protected void setButtonImages(){
		// When the user is not the owner, the share button shows its pressed image and ignores
		// taps.
		if(myApplication.device2.amOwner()){
			shareImageButton.setBackgroundResource(R.drawable.share);
			shareImageButton.setEnabled(true);
		}else{
			shareImageButton.setBackgroundResource(R.drawable.share_pressed);
			shareImageButton.setEnabled(false);
		}
	}
	
	protected void setOnListener(){
		editNameImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, EditNameActivity.class);
				putExtra(intent);
				// Started for a result so that onActivityResult can pick up the edited name.
				startActivityForResult(intent, REQ_EDIT_NAME);
				
			}
			
		});
		
		setUpImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SetUpActivity.class);
				putExtra(intent);
				startActivity(intent);
			}			
		});
		
		conversionImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ConversionActivity.class);
				putExtra(intent);
				startActivity(intent);
			}			
		});
		
		shareImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ShareActivity.class);
				putExtra(intent);
				startActivity(intent);
			}			
		});
		
		// the geofence needs the location permission: ask for it, then open the geofence screen
		findViewById(R.id.geofence_image_button).setVisibility(View.VISIBLE);
		findViewById(R.id.geofence_image_button).setOnClickListener(v -> {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				gotoGeofenceActivity();
			} else {
				// The user's answer comes back in onRequestPermissionsResult with this request
				// code.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQ_CODE);
			}
		});

		backImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				onBackPressed();
			}			
		});

	}
	
	/**
	 * Only deviceName can change after onCreate, through onActivityResult. The other extras are
	 * forwarded exactly as this screen received them.
	 */
	protected void putExtra(Intent intent){
		intent.putExtra("deviceName", deviceName);
		
		intent.putExtra("startTemp", startTemp);
		intent.putExtra("endTemp", endTemp);
		intent.putExtra("calibrationState", calibrationState);
		intent.putExtra("setUpValue", setUpValue);
		intent.putExtra("isCelsius", isCelsius);
	}	
	
	@Override
	public void onBackPressed() {
		// MainActivity shows the name and unit the settings leave
		Intent result = new Intent();
		result.putExtra("deviceName", deviceName);
		// The unit is read from the device's temperature format, where "0" means Celsius. The
		// isCelsius extra is used only when there is no current device.
		result.putExtra("isCelsius", myApplication.device2 == null ? isCelsius : "0".equals(myApplication.device2.getDeviceDetail().getTempFormat()));
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked. A denial or another request code goes to the
		// superclass and no screen opens.
		if (requestCode == LOCATION_PERMISSION_REQ_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			gotoGeofenceActivity();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void gotoGeofenceActivity() {
		startActivity(new Intent(this, GeofenceActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The name replaces the one returned later by onBackPressed.
		if(requestCode==REQ_EDIT_NAME&&resultCode==RESULT_OK){
			deviceName = intent.getStringExtra("deviceName");
		}
	}

}
