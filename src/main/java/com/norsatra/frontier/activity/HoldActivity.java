/*
 * Lets the user pick a hold temperature with plus and minus buttons and returns it to the calling
 * activity as an integer result. onCreate reads the unit flag to set the range and step, binds the
 * views, attaches listeners and shows the start value from the startTemp and endTemp extras. A tap
 * moves defaultTemp one step within the range. A long press starts a background thread that steps
 * every 100 ms until release or a bound, posting to a Handler so the views are redrawn on the main
 * thread. Confirm encodes the value into a hex-derived integer, and cancel or back returns
 * RESULT_CANCELED.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

public class HoldActivity extends Activity {

	private static Integer ADD_SLEEP_TIME = 100;  // 自动加减温度的间隔时间
	
	private View cancelImageButton;
	private View confirmImageButton;
	private ImageView plusImageButton;
	private ImageView minusImageButton;
	
	protected TextView startTempCustomTextView;
	protected TextView endTempCustomTextView;
	
	/**
	 * Read and written by both the UI thread and the auto-step threads.
	 */
	private volatile double defaultTemp;
	protected double MAX_TEMP = 35;  //默认是摄氏度
	protected double MIN_TEMP = 5;
	protected double TEMP_ADD = 0.5;
	protected String celsius = "℃";
	protected boolean isCelsius = true;
	
	/**
	 * Set on long press. Cleared on release, on cancel, or when the loop reaches a bound. The loop
	 * polls it to know when to stop.
	 */
	private volatile boolean isAutoAdd;		// 是否自动递增
	private volatile boolean isAutoMinus;	// 是否自动递减
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 权限被撤销时重启app
		 */
		Util.restartAppIfPermissionIsRevoked(this);
		
		Util.displayStatusBar(getWindow());
		
		setContentView(R.layout.hold);
		
		//崩溃现场&关键数据打印
		FirebaseCrashlytics.getInstance().log("enter HoldActivity");	
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "HoldActivity");
				
		// 是否是摄氏度
		isCelsius = getIntent().getBooleanExtra("isCelsius", true);
		// Only Celsius shows a fractional digit, so it steps by 0.5, while Fahrenheit steps by
		// whole degrees.
		if (isCelsius) {
			celsius = "℃";
			MAX_TEMP = 35;
			MIN_TEMP = 5;
			TEMP_ADD = 0.5;
		} else {
			celsius = "℉";
			MAX_TEMP = 95;
			MIN_TEMP = 40;
			TEMP_ADD = 1;
		}
		
		// find views
		findViewsById();
		
		// set onClick listener
		setOnListener();
		
		// default temp
		setDefaultTemp();
	}

	protected void setDefaultTemp() {
		// 传过来的默认温度
		String startTemp = getIntent().getStringExtra("startTemp");
		String endTemp = getIntent().getStringExtra("endTemp");
		// Joins the two extras into one number, e.g. "22" and "5" give 22.5. A missing or
		// non-numeric extra makes Double.valueOf throw NumberFormatException.
		defaultTemp = Double.valueOf(startTemp + "." + endTemp);
		
		// set view value
		String[] temp = ("" + defaultTemp).split("\\.");
		// Splits the double's text at the point, so 22.5 shows "22" and ".5℃". In Fahrenheit 72.0
		// shows "72" and "℉".
		String startStringTemp = temp[0];
		String endStringTemp = celsius;
		if (isCelsius) {
			endStringTemp = "." + temp[1] + celsius;
		}
		startTempCustomTextView.setText(startStringTemp);
		endTempCustomTextView.setText(endStringTemp);
	}

	/**
	 * find views by id
	 */
	protected void findViewsById() {
		cancelImageButton = findViewById(R.id.cancel_image_button);
		confirmImageButton = findViewById(R.id.confirm_image_button);
		plusImageButton = findViewById(R.id.plus_image_button);
		minusImageButton = findViewById(R.id.minus_image_button);
		startTempCustomTextView = findViewById(R.id.start_temperature_text_view);
		endTempCustomTextView = findViewById(R.id.end_temperature_text_view);
	}

	protected void setOnListener() {
		cancelImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		confirmImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Splits the value into whole and fractional digits, e.g. 22.5 gives 22 and 5, and
				// 22.0 gives 22 and 0.
				String string = "" + defaultTemp;
				String temp[] = string.split("\\.");
				int integer = Integer.parseInt(temp[0]);
				int decimal = Integer.parseInt(temp[1]);
				
				// get cmd
				String sendSetTempCmd = getTempCommand(integer, decimal);
				
				Intent intent = new Intent();
				// The command text is read as hexadecimal, so a command of "1605" becomes the
				// extra 0x1605 = 5637.
				intent.putExtra(Constants.MAIN_RESULTS_DATA_KEY, Integer.parseInt(sendSetTempCmd, 16));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		plusImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps only while below the bound, so 34.5 becomes 35.0 and further taps do
				// nothing.
				if (defaultTemp < MAX_TEMP) {
					defaultTemp = defaultTemp + TEMP_ADD;
					showTemp();
				}
			}
		});
		
		plusImageButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (isAutoAdd) {
						isAutoAdd = false;
					}
					break;
				}
				// Returning false leaves click and long-click handling to the view, so this
				// listener only clears the flag on release.
				return false;
			}
		});
		
		plusImageButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isAutoAdd = true;
				autoAdd();
				// Consuming the long click stops the ordinary click from firing on release, so no
				// extra step is added.
				return true;
			}
		});
		
		minusImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (defaultTemp > MIN_TEMP) {
					defaultTemp = defaultTemp - TEMP_ADD;
					showTemp();
				}
			}
		});
		
		minusImageButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (isAutoMinus) {
						isAutoMinus = false;
					}
					break;
				}
				return false;
			}
		});
		
		minusImageButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isAutoMinus = true;
				autoMinus();
				return true;
			}
		});
	}
	
	/**
	 * Joins the hex text of the whole part with that of the fractional digit. Any part not two
	 * characters long goes through Util.getFormat2String first.
	 */
	private static String getTempCommand(int integer, int decimal) {
		String sendHexTemp = Util.decimal2hex(integer);
		String sendHexTemp1 = Util.decimal2hex(decimal);
		if (sendHexTemp.length() != 2) {
			sendHexTemp = Util.getFormat2String(sendHexTemp);
		}
		if (sendHexTemp1.length() != 2) {
			sendHexTemp1 = Util.getFormat2String(sendHexTemp1);
		}
		return sendHexTemp + sendHexTemp1;
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there. The auto-step
	 * threads only post empty messages and never touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showTemp();
		}
	};
	
	/**
	 * 按住"+"按钮时，自动递增
	 */
	private void autoAdd() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isAutoAdd) {
					// The bound is checked before each step, so from 34.0 the loop shows 34.5 and
					// 35.0, then clears the flag.
					if (defaultTemp >= MAX_TEMP) {
						isAutoAdd = false;
						break;
					}
					defaultTemp = defaultTemp + TEMP_ADD;
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(ADD_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 按住"-"按钮时，自动递减
	 */
	private void autoMinus() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isAutoMinus) {
					// Mirrors autoAdd, e.g. in Fahrenheit 41 steps to 40 and the loop then ends.
					if (defaultTemp <= MIN_TEMP) {
						isAutoMinus = false;
						break;
					}
					defaultTemp = defaultTemp - TEMP_ADD;
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(ADD_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * show temp inside text views
	 */
	protected void showTemp() {
		// text view show temp
		String[] temp = ("" + defaultTemp).split("\\.");
		// Runs on the main thread, directly for taps and through the handler for auto steps.
		String startStringTemp = temp[0];
		String endStringTemp = celsius;
		if (isCelsius) {
			endStringTemp = "." + temp[1] + celsius;
		}
		startTempCustomTextView.setText(startStringTemp);
		endTempCustomTextView.setText(endStringTemp);
	}

	@Override
	public void onBackPressed() {
		// The cancel button also routes here, returning an empty intent with no temperature.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
