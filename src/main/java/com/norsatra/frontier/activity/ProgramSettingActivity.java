/*
 * Base screen for viewing and editing one day of a thermostat's weekly program; subclasses supply
 * the setting type, the program parser, the time display and the period and temperature/time
 * views. On creation it selects today (Monday 1 through Sunday 7) and asks ProgramHelper for that
 * day's program. When that callback succeeds, the subclass's getProgramSetting result is cached in
 * programMap under the day index, and refresh redraws the sliders, periods and weekday labels.
 * Slider listeners write time and temperature straight into the cached period at periodIndex.
 * Confirm sends the selected day's setting to the device or, in copy mode, copies the source day
 * onto the chosen target days. Each helper call shows a non-cancelable dialog that its callback
 * dismisses before reporting an error or refreshing.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.DeviceDetail;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.rendalia.norsatra.ProgramHelper;

public abstract class ProgramSettingActivity extends Activity {
    static final String TAG = "ProgramSettingActivity";
    protected static final Integer HANDLER_UPDATE_TEXT = 0;
    protected static final Integer HANDLER_FINISH_COPY = 1;
    /**
     * Both start values resolve to 0, so the day starts at 00:00; END_HOUR and END_MINUTE give
     * 23:50, the last 10-minute step of a day.
     */
    protected static final Integer START_HOUR = HANDLER_UPDATE_TEXT;
    protected static final Integer START_MINUTE = HANDLER_UPDATE_TEXT;
    protected static final Integer END_HOUR = 23;
    protected static final Integer END_MINUTE = 50;
    /**
     * These maxima match the widest heat-only range set in findViewsById: Celsius (35 - 5) * 2 =
     * 60 half-degree steps, Fahrenheit 95 - 40 = 55 whole-degree steps.
     */
    protected static final Integer CELSIUS_TEMP_SEEK_BAR_MAX = 60;
    protected static final Integer FAHRENHEIT_TEMP_SEEK_BAR_MAX = 55;
    protected TextView sundayCustomTextView, mondayCustomTextView, tuesdayCustomTextView, wednesdayCustomTextView,
            thursdayCustomTextView, fridayCustomTextView, saturdayCustomTextView;
    /**
     * Bounds of the temperature slider in the current unit, chosen by system mode in
     * findViewsById; they stay 0 until then.
     */
    protected int tempMin = 0, tempMax = 0;
    protected String celsius = "℃";
    protected boolean isCelsius = true;
    protected SeekBar timeSeekBar, tempSeekBar;//時間&溫度,拉霸
    protected View backImageButton, cancelImageButton, confirmImageButton, copyImageButton;
    protected ImageView period1ImageView, period2ImageView, period3ImageView, period4ImageView, period5ImageView, period6ImageView;
    /**
     * periodIndex is 1-based (1 is the first period, matching the period1ImageView to
     * period6ImageView images). dateIndex is 1 for Monday through 7 for Sunday and is the key used
     * in programMap.
     */
    protected Integer periodIndex = 1, dateIndex = 1;
    protected boolean isTimeSeekFirst = false, isTempSeekFirst = false;
    protected boolean isCopy = false, isType4 = false;
    /**
     * Cache of parsed day programs keyed by dateIndex; slider edits change these objects in place,
     * and setProgram sends the entry for dateIndex.
     */
    protected SparseArray<ProgramHelper.ProgramSetting> programMap = new SparseArray<>();
    /**
     * Target days (1-7) chosen while copying; copyDateIndex holds the source day, which can never
     * be added here.
     */
    protected List<Integer> copyListSelect = new ArrayList<>();
    protected String aylaCallParams = "", response, setValue, temp;
    protected boolean isWrite;
    protected int getProgramCount = 0, getProgramCountList = 0, deviceType;
    protected final int RESPONSELENGTH = 26;
    protected List<String> byteList;
    protected int weekValue;
    protected Integer copyDateIndex;
    protected SafeProgressDialog mProgress;
    protected MyApplication myApplication;
    protected NorsaTraDevice device;
    protected ProgramHelper.Period program;
    private boolean programChanged = false;
    protected boolean showNA = false;
    /**
     * Once confirm has been pressed, shouldSetTypeConfirmAppear stops forcing the confirm button
     * visible; confirmSuccess makes onBackPressed report this screen's setting type.
     */
    protected boolean hasConfirmDidClicked = false;
    protected boolean confirmSuccess = false;
    AlertDialog loadingAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Util.restartAppIfPermissionIsRevoked(this);
        myApplication = (MyApplication) getApplication();
        // Without a device in the application object the screen stays empty: no extras are read
        // and no fetch starts.
        if (myApplication.device2 == null) return;
        device = myApplication.device2;
        // deviceType stays 0 if the extra is neither "01" nor "03", which makes
        // shouldSetTypeConfirmAppear true for either setting type.
        isType4 = getIntent().getBooleanExtra("isType", true);
        if (getIntent().getStringExtra("deviceType").equals("01")) {
            deviceType = 1;
        } else if (getIntent().getStringExtra("deviceType").equals("03")) {
            deviceType = 3;
        }
        isCelsius = getIntent().getBooleanExtra("isCelsius", true);
        if (!isCelsius) celsius = "℉";
        Calendar c = Calendar.getInstance();
        // Maps Calendar's Sunday-first numbering onto this screen's Monday-first indices, so a
        // Sunday opens with dateIndex 7.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                dateIndex = 1;
                break;
            case Calendar.TUESDAY:
                dateIndex = 2;
                break;
            case Calendar.WEDNESDAY:
                dateIndex = 3;
                break;
            case Calendar.THURSDAY:
                dateIndex = 4;
                break;
            case Calendar.FRIDAY:
                dateIndex = 5;
                break;
            case Calendar.SATURDAY:
                dateIndex = 6;
                break;
            case Calendar.SUNDAY:
                dateIndex = 7;
                break;
        }
        fetchProgramData();

    }



    protected void findViewsById() {
        timeSeekBar = findViewById(R.id.time_seekbar);
        tempSeekBar = findViewById(R.id.temp_seekbar);
        backImageButton = findViewById(R.id.back_image_button);
        copyImageButton = findViewById(R.id.copy_image_button);
        cancelImageButton = findViewById(R.id.cancel_image_button);
        confirmImageButton = findViewById(R.id.confirm_image_button);
        // Any system mode not listed leaves tempMin and tempMax unchanged, so the slider range
        // then depends on their earlier values.
        int systemMode = device.getDeviceDetail().getSystemMode();
        switch(systemMode)
        {
            case DeviceDetail.SYSTEM_MODE_HEAT_ONLY: {
                if (isCelsius) {
                    tempMin = 5;
                    tempMax = 35;
                } else {
                    tempMin = 40;
                    tempMax = 95;
                }
                break;
            }
            case DeviceDetail.SYSTEM_MODE_AUTO_HEAT: {
                if (isCelsius) {
                    tempMin = 5;
                    tempMax = 28;
                } else {
                    tempMin = 40;
                    tempMax = 82;
                }
                break;
            }
            case DeviceDetail.SYSTEM_MODE_COOL_ONLY:
            case DeviceDetail.SYSTEM_MODE_AUTO_COOL: {

                if (isCelsius) {
                    tempMin = 15;
                    tempMax = 35;
                } else {
                    tempMin = 60;
                    tempMax = 95;
                }
                break;
            }
        }
        // Celsius moves in 0.5 degree steps, so the span is doubled; for auto-heat Celsius (28 -
        // 5) * 2 = 46 steps, Fahrenheit auto-heat 82 - 40 = 42 steps.
        int range = isCelsius ? (tempMax - tempMin) * 2 : (tempMax - tempMin);
        tempSeekBar.setMax(range);
    }

    /**
     * Needs findViewsById to have run and the seven weekday text views to be assigned first, or
     * these calls dereference null views.
     */
    protected void setOnListener() {
        // Each listener carries its fixed day index, 1 for Monday up to 7 for Sunday.
        mondayCustomTextView.setOnClickListener(new DateTextOnClickListener(1));
        tuesdayCustomTextView.setOnClickListener(new DateTextOnClickListener(2));
        wednesdayCustomTextView.setOnClickListener(new DateTextOnClickListener(3));
        thursdayCustomTextView.setOnClickListener(new DateTextOnClickListener(4));
        fridayCustomTextView.setOnClickListener(new DateTextOnClickListener(5));
        saturdayCustomTextView.setOnClickListener(new DateTextOnClickListener(6));
        sundayCustomTextView.setOnClickListener(new DateTextOnClickListener(7));
        timeSeekBar.setOnSeekBarChangeListener(new OnTimeSeekBarChangeListener());
        tempSeekBar.setOnSeekBarChangeListener(new OnTempSeekBarChangeListener());
        cancelImageButton.setOnClickListener(new OnCancelClicked());
        confirmImageButton.setOnClickListener(new OnConfirmClicked());
        copyImageButton.setOnClickListener(new OnCopyClicked());
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Writes the setting cached for dateIndex to every day in dateList; on success it leaves copy
     * mode, clears the target selection and redraws. On error the dialog shows and copy state is
     * kept so the user can retry.
     */
    void setProgram(List<Integer> dateList) {
        showLoading(getString(R.string.setting_program));
        ProgramHelper.Companion.setTypeAProgramWith(device, getSettingType(),
                dateList, programMap.get(dateIndex), (e) -> {
                    dismissLoading();
                    if (e != null) {
                        showAlertWithTitle("error", e.getLocalizedMessage());
                    } else {
                        confirmSuccess = true;
                        setCopying(false);
                        copyListSelect.clear();
                        refresh();
                    }
                });
    }

    /**
     * Devices using the legacy program format get the full cached setting written to each target
     * day instead. Otherwise the helper copies from dateIndex, which equals copyDateIndex while
     * copying because day clicks in copy mode never change dateIndex.
     */
    void copyProgram(List<Integer> dateList) {
        if (device.getDeviceDetail().isLegacyProgramFormat()) {
            setProgram(dateList);
            return;
        }
        showLoading(getString(R.string.setting_program));
        ProgramHelper.Companion.copyProgram(device, getSettingType(),
                dateList, dateIndex, (e) -> {
                    dismissLoading();
                    if (e != null) {
                        showAlertWithTitle("error", e.getLocalizedMessage());

                    } else {
                        confirmSuccess = true;
                        setCopying(false);
                        copyListSelect.clear();
                        refresh();
                    }
                });
    }
    /**
     * Always returns to ProgramTypeAActivity instead of the previous screen. After a successful
     * write, the type passed back is the one just applied rather than the one this screen was
     * opened with.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ProgramSettingActivity.this, ProgramTypeAActivity.class);
        if (confirmSuccess) {
            deviceType = getSettingType();
        }
        if (deviceType == 1) {
            intent.putExtra("deviceType", "01");
        } else {
            intent.putExtra("deviceType", "03");
        }
        intent.putExtra("isCelsius", isCelsius);
        startActivity(intent);
        finish();

    }


    /**
     * Redraws only when the period actually changes; the cached program is not refetched.
     */
    protected void setSelectedPeriodIndex(int index) {
        if (index != periodIndex) {
            periodIndex = index;
            refresh();
        }


    }

    /**
     * Selecting a different day refetches its program from the device, so edits left on the
     * previous day stay only in programMap.
     */
    private void setSelectedDayIndex(int index) {
        Log.d(TAG, "setSelectedDayIndex");
        if (index != dateIndex) {
            dateIndex = index;
            fetchProgramData();
        }
    }

    /**
     * On success the subclass parses the fetched data via showAndParseProgramData; on failure
     * programMap keeps whatever it held for this day, possibly nothing.
     */
    private void fetchProgramData() {
        showLoading(getString(R.string.progress_loading));
        ProgramHelper.Companion.reqProgramWithGetProgram(device, getSettingType(), dateIndex,
                (e) -> {
                    dismissLoading();
                    if (e != null) {

                        showAlertWithTitle("Error", e.getLocalizedMessage());
                    } else {
                        Log.d(TAG, "setSelectedDayIndex success");
                        showAndParseProgramData();
                    }
                    return null;
                });

    }

    /**
     * A successful parse resets the changed flag, which hides cancel and confirm, replaces the
     * cached entry for the day and clears showNA before redrawing.
     */
    protected void showAndParseProgramData() {
        Log.d(TAG, "showAndParseProgramData");
        ProgramHelper.ProgramSetting programSetting = getProgramSetting();
        if (programSetting == null) {
            Log.d(TAG, "periodsOfSelectedDay == null");
            showAlertWithTitle("Error", "periodsOfSelectedDay == null");
            return;
        }
        setProgramChanged(false);
        programMap.put(dateIndex, programSetting);
        showNA = false;
        refresh();
    }

    /**
     * The copy-mode visibility is decided before the type check, so a pending type change can
     * re-show confirm even with no copy targets selected.
     */
    protected void refresh() {
        Log.d(TAG, "refresh start");
        refreshTimeSlider();
        refreshTempSlider();
        reloadPeriodView();
        reloadTempTimeView();
        reloadWeekDayView();
        if (isCopy) {
            if (copyListSelect.size() != 0) {
                confirmImageButton.setVisibility(View.VISIBLE);
            } else {
                confirmImageButton.setVisibility(View.INVISIBLE);
            }
        }
        if (shouldSetTypeConfirmAppear()) {
            confirmImageButton.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "refresh end");
    }

    /**
     * Returns null until the selected day has been fetched and parsed; every slider handler checks
     * for this before touching periods.
     */
    protected ProgramHelper.Period[] getPeriods() {
        ProgramHelper.ProgramSetting setting = programMap.get(dateIndex);
        return setting == null ? null : setting.getPeriods();
    }

    void refreshTempSlider() {
        ProgramHelper.Period[] day = getPeriods();
        if (day == null) {
            FirebaseCrashlytics.getInstance().log("day == null");
            return;
        }
        // Combines the integer and tenths parts, e.g. 21 and 5 give 21.5. setTempSeekBar may then
        // fire onProgressChanged with fromUser false, which writes the rounded value back without
        // marking the program changed.
        ProgramHelper.Period period = day[periodIndex - 1];
        Log.d(TAG, "refreshTempSlider int: " + period.getTempInt());
        setTempSeekBar(period.getTempInt() + (double) period.getTempDec() / 10.f);
    }

    abstract void refreshTimeSlider();

    abstract void reloadPeriodView();

    abstract void reloadTempTimeView();

    /**
     * Highlights the selected day, or the source and target days while copying.
     */
    protected void reloadWeekDayView() {
        // Array order is Monday first, so position i corresponds to day index i + 1.
        TextView[] textViews = {mondayCustomTextView, tuesdayCustomTextView, wednesdayCustomTextView,
                thursdayCustomTextView, fridayCustomTextView, saturdayCustomTextView, sundayCustomTextView};
        for (int i = 0; i < textViews.length; i++) {

            TextView textView = textViews[i];
            if (isCopy) {
                // In copy mode the source day is shown as selected, chosen targets use the copy
                // colours and all other days fall back to the plain style.
                if (copyDateIndex == i + 1) {
                    setWeekDaySelected(textView, true);
                } else if (copyListSelect.contains(i + 1)) {
                    setWeekDayCopied(textView, true);
                } else {
                    setWeekDayCopied(textView, false);
                }
            } else {
                if (dateIndex == i + 1) {
                    setWeekDaySelected(textView, true);
                } else {
                    setWeekDaySelected(textView, false);
                }
            }
        }
    }

    protected void setWeekDaySelected(TextView textView, Boolean selected) {
        if (selected) {
            textView.setBackgroundColor(getResources().getColor(R.color.program_selected_weekday_bg));
            textView.setTextColor(getResources().getColor(R.color.program_selected_weekday_text_color));
        } else {
            textView.setBackgroundResource(R.drawable.center_light_bg);
            textView.setTextColor(getResources().getColor(R.color.program_unselected_weekday_text_color));
        }
    }

    protected void setWeekDayCopied(TextView textView, Boolean copied) {
        if (copied) {
            textView.setBackgroundResource(R.color.program_copy_weekday_bg);
            textView.setTextColor(getResources().getColor(R.color.program_copy_weekday_text_color));
        } else {
            textView.setBackgroundResource(R.drawable.center_light_bg);
            textView.setTextColor(getResources().getColor(R.color.program_unselected_weekday_text_color));
        }
    }
    /**
     * Both branches truncate toward zero. Celsius 21.5 with tempMin 5 gives (21.5 - 5) / 0.5 = 33;
     * Fahrenheit 70 with tempMin 40 gives 30. Values below tempMin produce negative progress,
     * which SeekBar clamps.
     */
    private void setTempSeekBar(double tempNum) {
        if (isCelsius) {
            int progressNum = (int) ((tempNum - tempMin) / 0.5);
            tempSeekBar.setProgress(progressNum);
        } else {
            int progressNum = (int) (tempNum - tempMin);
            tempSeekBar.setProgress((progressNum));
        }
    }
    /**
     * Returns today's date at the given hour and minute with seconds zeroed; the millisecond field
     * keeps its current value.
     */
    public Calendar getCalendar(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Called for both entering and leaving copy mode. The sliders are locked while copying, the
     * current day becomes the copy source, and the target list is cleared on every call before
     * refreshing.
     */
    private void setCopying(boolean isCopy) {
        if (isCopy != this.isCopy) {
            this.isCopy = isCopy;
        }
        timeSeekBar.setEnabled(!this.isCopy);
        tempSeekBar.setEnabled(!this.isCopy);
        if (this.isCopy) {
            cancelImageButton.setVisibility(View.VISIBLE);
        } else {
            cancelImageButton.setVisibility(View.INVISIBLE);
        }
        // When leaving copy mode with no unsaved edit, confirm is hidden here; refresh may still
        // show it again for a pending type change.
        if(!programChanged && !isCopy) {
            confirmImageButton.setVisibility(View.INVISIBLE);
        }

        if (this.isCopy) {
            copyDateIndex = dateIndex;
        }
        copyListSelect.clear();
        refresh();
    }


    /**
     * Shows or hides cancel and confirm together; refresh may later re-show confirm for copy
     * targets or a type change.
     */
    protected void setProgramChanged(boolean changed) {
        Log.d(TAG, "setProgramChanged: " + changed);
        programChanged = changed;
        if(changed)
        {
            cancelImageButton.setVisibility(View.VISIBLE);
            confirmImageButton.setVisibility(View.VISIBLE);
        } else {
            cancelImageButton.setVisibility(View.INVISIBLE);
            confirmImageButton.setVisibility(View.INVISIBLE);

        }
    }

    /*
     * when the program update successfully, after onBackPressed() called, the type should update too.
     * If not, the type confirm button should appear.
     */
    boolean shouldSetTypeConfirmAppear() {
        return !hasConfirmDidClicked && deviceType != getSettingType();
    }

    abstract void showTime(int value);

    /**
     * For Celsius the decimal is shown with the unit, e.g. "21" and ".5℃"; Fahrenheit shows whole
     * degrees and only the unit. The 24-hour time text is shown in 12-hour form.
     */
    protected void showText(TextView tvTempInt, TextView tvTempDec, TextView tvTempCel, int tempInt, int tempDec, String timeText) {
        Log.d(TAG, "showText: " + tempInt + "." + tempDec);
        tvTempInt.setText("" + tempInt);
        if (isCelsius) {
            tvTempDec.setText("." + tempDec + celsius);
        } else {
            tvTempDec.setText(celsius);
        }
        tvTempCel.setText(Util.get12hTimeFrom24h(timeText));
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mProgress != null) {
            if (mProgress.isShowing())
                mProgress.dismiss();
        }
    }

    /**
     * Any dialog already showing is dismissed first, so only one loading dialog exists at a time.
     * It cannot be cancelled, so it stays until a helper callback calls dismissLoading.
     */
    private void showLoading(String msg) {
        if (loadingAlert != null) {
            dismissLoading();
        }
        loadingAlert = new AlertDialog.Builder(this).setMessage(msg)
                .setCancelable(false)
                .show();

    }

    /**
     * The null check makes repeated dismissal harmless, since both callbacks and
     * showAlertWithTitle call this.
     */
    private void dismissLoading() {
        if (loadingAlert == null) return;
        loadingAlert.dismiss();
        loadingAlert = null;
    }

    protected void showAlertWithTitle(String title, String msg) {
        if (loadingAlert != null) {
            dismissLoading();
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setCancelable(true)
                .show();
    }

    private void fetchDeviceInfo() {
    }
    class OnTimeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            if (getPeriods() == null) return;
            // Each slider step is 10 minutes, so showTime receives a minute count, e.g. progress
            // 45 gives 450.
            showTime(i * 10);// 設定時鐘,一次10分鐘
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging the time slider shows the buttons directly instead of going through
            // setProgramChanged, so programChanged is not set by time edits.
            cancelImageButton.setVisibility(View.VISIBLE);
            confirmImageButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 45 gives 450 minutes, which splits into 7 h 30 m.
            int minute = seekBar.getProgress() * 10;//拉霸一次10分鐘
            int hour = minute / 60;
            minute -= hour * 60;
            Log.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress() * 10 + " H:" + hour + " M:" + minute);
            if (getPeriods() == null) return;
            ProgramHelper.Period period = getPeriods()[periodIndex - 1];
            // The first period's slider is an absolute time of day. Later periods treat progress
            // as an offset starting 10 minutes after the previous period: previous 7:30 and
            // progress 6 give 450 + 10 + 60 = 520 minutes, which is 8:40.
            if (periodIndex == 1) {
                period.updateTime(hour, minute);
            } else {
                ProgramHelper.Period lastPeriod = getPeriods()[periodIndex - 2];
                int totalMinute = (lastPeriod.getHour() * 60 + lastPeriod.getMinute()) + 10 + seekBar.getProgress() * 10;
                int newHour = totalMinute / 60;
                int newMinute = totalMinute - (newHour * 60);
                period.updateTime(newHour, newMinute);
            }
        }
    }

    class OnCopyClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setCopying(true);
        }
    }

    class OnConfirmClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Set before the copy check, so even an ignored press with no copy targets stops the
            // type-confirm rule from showing the button.
            hasConfirmDidClicked = true;
            if (isCopy) {
                if (copyListSelect.size() <= 0) return;
                copyProgram(copyListSelect);
            } else {
                // Outside copy mode only the selected day is written.
                List<Integer> dateIndexList = new ArrayList<>();
                dateIndexList.add(dateIndex);
                setProgram(dateIndexList);
            }
            // The buttons are hidden right away while the request runs; on an error they stay
            // hidden until another edit or refresh shows them.
            cancelImageButton.setVisibility(View.INVISIBLE);
            confirmImageButton.setVisibility(View.INVISIBLE);
        }
    }

    class OnCancelClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaving copy mode discards the target selection. Period values already edited in
            // programMap are not restored here.
            if (isCopy) {
                setCopying(false);
            }
            cancelImageButton.setVisibility(View.INVISIBLE);
            if (shouldSetTypeConfirmAppear()) {
                confirmImageButton.setVisibility(View.VISIBLE);
            } else {
                confirmImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    class OnTempSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged: " + progress);
            // Celsius progress counts half degrees: progress 33 with tempMin 5 gives 16.5 + 5 =
            // 21.5, which splits into 21 and tenths digit 5. Fahrenheit progress 30 with tempMin
            // 40 gives 70 with tenths digit 0.
            double tempNum = isCelsius ? (progress / 2f) + tempMin : progress + tempMin;
            int num1 = (int) tempNum;
            int num2 = isCelsius ? ((tempNum - num1) >= 0.5 ? 5 : 0) : 0;
            if (getPeriods() == null) return;
            ProgramHelper.Period period = getPeriods()[periodIndex - 1];
            period.updateTemp(num1, num2,isCelsius);
            showNA = false;
            refresh();
            // Only user drags mark the program changed; programmatic setProgress during refresh
            // does not.
            if(fromUser)setProgramChanged(true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    protected class DateTextOnClickListener implements View.OnClickListener {
        private Integer index;

        private DateTextOnClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            Log.d(TAG, "day " + index + " be clicked");
            // Any day click returns to the first period.
            periodIndex = 1;
            if (isCopy) {
                // The source day cannot become its own copy target.
                if (index == copyDateIndex) return;
                if (copyListSelect.contains(index)) {
                    // index is an Integer, so this removes the matching value rather than the
                    // element at that position.
                    copyListSelect.remove(index);
                } else {
                    copyListSelect.add(index);
                }
                refresh();
            } else {
                Log.d(TAG, "=== selectDay " + index);
                // showNA stays true until a fetch for the day parses successfully or the
                // temperature slider moves; clicking the already-selected day sets it without
                // fetching.
                showNA = true;
                setSelectedDayIndex(index);
            }
        }
    }

    /**
     * Passed to every ProgramHelper call and compared with deviceType to decide whether a type
     * change is still pending.
     */
    abstract int getSettingType();

    /**
     * Called after a successful fetch to build the setting for dateIndex; returning null makes
     * showAndParseProgramData show an error and leave the cache unchanged.
     */
    abstract ProgramHelper.ProgramSetting getProgramSetting();
}
