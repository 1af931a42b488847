/*
 * Lets the user pick a date within the next year and an hour of the day, then returns them to the
 * caller as a Calendar in the "date" extra with minutes and seconds set to zero. The hour is
 * picked on a 0–23 NumberPicker that is kept showing a 12-hour value. It is paired with an AM/PM
 * label that both the picker listener and a tap on the label can change, and confirm combines the
 * two back into 24-hour time. The TimePicker is set up too, with a listener that keeps its minute
 * at zero, but confirm reads the hour only from the NumberPicker.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

import java.util.Calendar;

public class DatePickerActivity extends Activity {

	/**
	 * Besides being shown on screen, these exact strings are what the listeners and confirm
	 * compare against to decide whether the hour is morning or afternoon.
	 */
	protected static final String FLAG_12H_AM = "AM";
	protected static final String FLAG_12H_PM = "PM";

	protected View cancelImageButton; // 左上角的取消按鈕
	protected View confirmImageButton; // 右上角的確認按鈕
	protected DatePicker datePicker; // 選擇日期的元件
	protected TimePicker timePicker; // 選擇時間的元件
	protected NumberPicker numberPicker;
    protected TextView text12hFlag; // 顯示上午或下午的標籤
    /**
     * Set while the minute listener writes back into the TimePicker, so the change events raised
     * by those writes return early instead of being handled again.
     */
    protected boolean mIgnoreEvent = false;

    protected String TAG = "DatePickerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
		Util.displayStatusBar(getWindow());
		setContentView(R.layout.date_picker); // 將元件放入 Activity 中
		Log.d(TAG,"date_picker");
		FirebaseCrashlytics.getInstance().log("enter DatePickerActivity");
		FirebaseCrashlytics.getInstance().setCustomKey("now screen", "DatePickerActivity");
		findViewsById(); // 尋找元件
		setOnListener(); // 設定監聽事件


		// 取得現在的時間
		Calendar calendar = Calendar.getInstance();
		// If the picker rejects either bound, the exception is only printed and the screen carries
		// on without that bound.
		try {
			// 將日期選擇器的最小日期設定為現在時間
			datePicker.setMinDate(calendar.getTimeInMillis());
			// 將日期選擇器的最大日期設定為現在時間的明年
			calendar.add(Calendar.YEAR, 1);
			datePicker.setMaxDate(calendar.getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 將時間選擇器設定成24小時制
		timePicker.setIs24HourView(true);
		// By this point calendar has been moved one year ahead, but adding a year leaves the hour
		// of day unchanged, so this is still the current hour.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(0);
		// Calendar.HOUR is the 0–11 hour, so 15:40 gives 3 with AM_PM equal to 1, and the label
		// below becomes PM.
		int hour = calendar.get(Calendar.HOUR);
		int amOrPmFlag = calendar.get(Calendar.AM_PM);
		numberPicker.setValue(hour); // 將目前小時數放入小時數元件

		// 將 12h 標籤文字設定為上午或下午
        if (amOrPmFlag == 1) {
            text12hFlag.setText(FLAG_12H_PM);
        } else {
            text12hFlag.setText(FLAG_12H_AM);
        }
		setPickerMode(); // 隱藏日期選擇器的日曆檢視
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		((ViewGroup) timePicker.getChildAt(0)).getChildAt(2);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Log.d(TAG, "getcurrent Hour:" + hourOfDay + "min:" + minute);
				if (mIgnoreEvent) {
					return;
				}
				// Moving the minute off zero snaps it back. Stepping up gives 1, which becomes 0
				// of the next hour (14:01 becomes 15:00), while stepping down gives 59, which is
				// reset to 0 and leaves the hour as reported.
				if(1 == minute){
					mIgnoreEvent = true;

					view.setCurrentMinute(0);
					view.setCurrentHour(hourOfDay + 1);

					mIgnoreEvent = false;
				}else if(59 == minute){
					mIgnoreEvent = true;

					view.setCurrentMinute(0);

					mIgnoreEvent = false;
				}
			}
		});
	}

	// 隱藏日期選擇器的日曆檢視
	private void setPickerMode() {
		datePicker.setCalendarViewShown(false);

	}

	// 尋找元件
	private void findViewsById() {
		text12hFlag = findViewById(R.id.text_12h_flag);
		datePicker = findViewById(R.id.date_picker);
		timePicker = findViewById(R.id.time_picker);
		numberPicker = findViewById(R.id.number_picker);
		numberPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setMaxValue(23);
		numberPicker.setMinValue(0);
		cancelImageButton = findViewById(R.id.cancel_image_button);
		confirmImageButton = findViewById(R.id.confirm_image_button);
	}

	// 設定監聽事件
	protected void setOnListener() {

		// 取消按鈕監聽事件
		cancelImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				onBackPressed(); // 將頁面回到上一頁
			}
		});
		// 確認按鈕監聽事件
		confirmImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				numberPicker.clearFocus();
				// 取得日期選擇器的日期與小時數，並存至 Calendar 中
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, datePicker.getYear());
				calendar.set(Calendar.MONTH, datePicker.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

				// Turns the 12-hour pick into 24-hour time: 3 with PM gives 15, 12 with PM stays
				// 12, 12 with AM gives 0, and any other AM value is used as it is.
				int hour = numberPicker.getValue();
				if (text12hFlag.getText().toString().equals(FLAG_12H_PM)) {
					if (hour < 12) {
						hour += 12;
					}
				} else {
					if (hour == 12) {
						hour = 0;
					}
				}
				calendar.set(Calendar.HOUR_OF_DAY, hour);

				// Only whole hours are returned, so minutes and seconds are cleared whatever the
				// current time is.
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				// 將日期與時間放入回傳 Intent 中
			Intent intent = new Intent();
			intent.putExtra("date", calendar);
				setResult(Activity.RESULT_OK, intent);
				finish(); // 結束頁面
			}
		});
		// Keeps the shown hour within 1–12 and flips AM/PM at the boundary between 11 and 12,
		// using the wider 0–23 range only to notice a step past either end.
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (text12hFlag.getText().toString().equals(FLAG_12H_PM)) {
					// Going up, any value of 13 or more wraps to newVal − 12 (13 becomes 1) and
					// keeps the label, while reaching 12 from below flips it, so 11 PM stepped up
					// to 12 shows AM.
					if (newVal > oldVal) {
						if (newVal > 12) {
							picker.setValue(newVal - 12);
							text12hFlag.setText(FLAG_12H_PM);
						} else if (newVal == 12){
							text12hFlag.setText(FLAG_12H_AM);
						} else {
							text12hFlag.setText(FLAG_12H_PM);
						}
					} else {
						// Going down, 0 wraps to 12 without touching the label, and reaching 11
						// flips it, so 12 PM stepped down to 11 shows AM.
						if (newVal == 0) {
							picker.setValue(12);
						} else if (newVal == 11) {
							text12hFlag.setText(FLAG_12H_AM);
						} else {
							text12hFlag.setText(FLAG_12H_PM);
						}
					}

				} else {
					// Same stepping as the PM branch with the labels reversed: 11 AM stepped up to
					// 12 shows PM, and 12 AM stepped down to 11 shows PM.
					if (newVal > oldVal) {
						if (newVal > 12) {
							picker.setValue(newVal - 12);
							text12hFlag.setText(FLAG_12H_AM);
						} else if (newVal == 12){
							text12hFlag.setText(FLAG_12H_PM);
						} else {
							text12hFlag.setText(FLAG_12H_AM);
						}
					} else {
						if (newVal == 0) {
							picker.setValue(12);
						} else if (newVal == 11) {
							text12hFlag.setText(FLAG_12H_PM);
						} else {
							text12hFlag.setText(FLAG_12H_AM);
						}
					}
				}

			}
		});
		// Tapping the label toggles between AM and PM without changing the hour number.
		text12hFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (text12hFlag.getText().toString().equals(FLAG_12H_AM))
					text12hFlag.setText(FLAG_12H_PM);
				else
					text12hFlag.setText(FLAG_12H_AM);
			}
		});
	}

	@Override
	public void onBackPressed() {
		
		finish();
	}

}
