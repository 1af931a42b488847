/*
 * Four-period form of the program settings screen. It binds the layout's four period buttons, the
 * weekday labels and the temperature and time labels of each period, and it overrides
 * ProgramSettingActivity hooks with four-period versions. Tapping a period goes through
 * setSelectedPeriodIndex. The overrides redraw the period buttons, fill the labels from getPeriods
 * and size timeSeekBar in 10-minute steps, bounded so each period stays at least 10 minutes from
 * its neighbours. showTime turns a slider offset back into a clock time.
 */
package com.norsatra.frontier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

import java.util.Calendar;

import tw.rendalia.norsatra.ProgramHelper;

public class Program4SettingActivity extends ProgramSettingActivity {
    protected static final String TAG = "Program4SettingActivity";

    protected TextView period1StartTemp;
    protected TextView period1EndTemp;
    protected TextView period1Time;
    protected TextView period2StartTemp;
    protected TextView period2EndTemp;
    protected TextView period2Time;
    protected TextView period3StartTemp;
    protected TextView period3EndTemp;
    protected TextView period3Time;
    protected TextView period4StartTemp;
    protected TextView period4EndTemp;
    protected TextView period4Time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(this.getWindow());
        setContentView(R.layout.program_4_setting);
        FirebaseCrashlytics.getInstance().log("enter Program4SettingActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "Program4SettingActivity");

        myApplication = (MyApplication) getApplication();
        // Without device2 the method returns after setting the layout, so the views and listeners
        // of this screen stay unbound.
        if (myApplication.device2 == null) return;
        findViewsById();
        setOnListener();
    }

    public void setTimeSeekBar(ProgramHelper.Period[] program) {
        if (program == null) {
            FirebaseCrashlytics.getInstance().log("warning, setTimeSeekBar: program = null");
            return;
        }
        long startLimitTime, endLimitTime, nowTime;
        if (periodIndex == 1) {
            startLimitTime = getTimeInMillis(START_HOUR, START_MINUTE);
            // Steps of +10 and −10 minutes rely on Calendar being lenient by default, so 08:00
            // minus 10 minutes becomes 07:50.
            endLimitTime = getTimeInMillis(program[1].getHour(), program[1].getMinute() - 10);
            // For the first period the offset is counted from midnight, with startTime 0.
            nowTime = getNowMinute(program[0].getHour(), program[0].getMinute(),0);
        } else if (periodIndex == 2) {
            startLimitTime = getTimeInMillis(program[0].getHour(), program[0].getMinute() + 10);
            endLimitTime = getTimeInMillis(program[2].getHour(), program[2].getMinute() - 10);
            nowTime = getNowMinute(program[1].getHour(), program[1].getMinute(), program[0].getHour() * 60 + program[0].getMinute() + 10);
        } else if (periodIndex == 3) {
            startLimitTime = getTimeInMillis(program[1].getHour(), program[1].getMinute() + 10);
            endLimitTime = getTimeInMillis(program[3].getHour(), program[3].getMinute() - 10);
            nowTime = getNowMinute(program[2].getHour(), program[2].getMinute(), program[1].getHour() * 60 + program[1].getMinute() + 10);
        } else if (periodIndex == 4) {
            startLimitTime = getTimeInMillis(program[2].getHour(), program[2].getMinute() + 10);
            endLimitTime = getTimeInMillis(END_HOUR, END_MINUTE);
            nowTime = getNowMinute(program[3].getHour(), program[3].getMinute(), program[2].getHour() * 60 + program[2].getMinute() + 10);
        } else {
            // Any index other than 1 to 4 gives a slider with max 0 and progress 0.
            startLimitTime = 0;
            endLimitTime = 0;
            nowTime = 0;
        }
        // The span in whole minutes is divided into 10-minute steps. For a previous period at
        // 06:00 and a next one at 12:00, the limits are 06:10 and 11:50: 340 minutes, so max is
        // 34. A current start of 08:00 gives an offset of 480 − 370 = 110 minutes, so progress is
        // 11.
        long max = (endLimitTime - startLimitTime) / 60000;
        max /= 10;
        int progress = (int) (nowTime / 10);
        timeSeekBar.setMax((int) max);
        timeSeekBar.setProgress(progress);
    }

    public long getTimeInMillis(int endH, int endM) {
        // Uses today's date at the given hour and minute with seconds set to zero. This file only
        // uses differences between two results, so the date cancels out.
        Calendar mCalendar_start = Calendar.getInstance();
        mCalendar_start.set(Calendar.HOUR_OF_DAY, endH);
        mCalendar_start.set(Calendar.MINUTE, endM);
        mCalendar_start.set(Calendar.SECOND, 0);
        return mCalendar_start.getTimeInMillis();
    }

    @Override
    protected void findViewsById() {
        super.findViewsById();
        period1ImageView = findViewById(R.id.period_1_image_view);
        period2ImageView = findViewById(R.id.period_2_image_view);
        period3ImageView = findViewById(R.id.period_3_image_view);
        period4ImageView = findViewById(R.id.period_4_image_view);

        mondayCustomTextView = findViewById(R.id.monday_text_view);
        tuesdayCustomTextView = findViewById(R.id.tuesday_text_view);
        wednesdayCustomTextView = findViewById(R.id.wednesday_text_view);
        thursdayCustomTextView = findViewById(R.id.thursday_text_view);
        fridayCustomTextView = findViewById(R.id.friday_text_view);
        saturdayCustomTextView = findViewById(R.id.saturday_text_view);
        sundayCustomTextView = findViewById(R.id.sunday_text_view);

        period1StartTemp = findViewById(R.id.period_1_start_temperature_text_view);
        period1EndTemp = findViewById(R.id.period_1_end_temperature_text_view);
        period1Time = findViewById(R.id.period_1_time_text_view);
        period2StartTemp = findViewById(R.id.period_2_start_temperature_text_view);
        period2EndTemp = findViewById(R.id.period_2_end_temperature_text_view);
        period2Time = findViewById(R.id.period_2_time_text_view);
        period3StartTemp = findViewById(R.id.period_3_start_temperature_text_view);
        period3EndTemp = findViewById(R.id.period_3_end_temperature_text_view);
        period3Time = findViewById(R.id.period_3_time_text_view);
        period4StartTemp = findViewById(R.id.period_4_start_temperature_text_view);
        period4EndTemp = findViewById(R.id.period_4_end_temperature_text_view);
        period4Time = findViewById(R.id.period_4_time_text_view);

    }

    @Override
    protected void setOnListener() {
        super.setOnListener();
        // The indices are 1-based, matching periodIndex.
        period1ImageView.setOnClickListener(new PeriodImageOnClickListener(1));
        period2ImageView.setOnClickListener(new PeriodImageOnClickListener(2));
        period3ImageView.setOnClickListener(new PeriodImageOnClickListener(3));
        period4ImageView.setOnClickListener(new PeriodImageOnClickListener(4));
    }

    private class PeriodImageOnClickListener implements View.OnClickListener {

        /**
         * 1-based period number passed on when the button is tapped.
         */
        private int index;

        private PeriodImageOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            setSelectedPeriodIndex(index);
        }
    }

    @Override
    void reloadPeriodView() {
        // Slot i shows period i + 1. The selected period gets its normalIds drawable and every
        // other slot its pressIds drawable; slots 3 and 4 use the period_5 and period_6 images.
        ImageView[] periodImages = {period1ImageView, period2ImageView, period3ImageView, period4ImageView};
        int[] pressIds = {R.drawable.period_1_typea_press, R.drawable.period_2_typea_press, R.drawable.period_5_typea_press, R.drawable.period_6_typea_press};
        int[] normalIds = {R.drawable.period_1_typea, R.drawable.period_2_typea, R.drawable.period_5_typea, R.drawable.period_6_typea};
        for (int i = 0; i < periodImages.length; i++) {
            if (periodIndex == i + 1) {
                periodImages[i].setBackgroundResource(normalIds[i]);
            } else {
                periodImages[i].setBackgroundResource(pressIds[i]);
            }
        }
    }

    @Override
    void reloadTempTimeView() {
        TextView[] startTemps = {period1StartTemp, period2StartTemp, period3StartTemp, period4StartTemp},
                endTemps = {period1EndTemp, period2EndTemp, period3EndTemp, period4EndTemp},
                times = {period1Time, period2Time, period3Time, period4Time};
        ProgramHelper.Period[] showPeriod = getPeriods();
        for (int i = 0; i < 4; i++) {
            // Each of the four slots is filled from getPeriods, indexed 0 to 3, unless showNA is
            // set or no periods are loaded.
            if (!showNA && showPeriod != null)
                showText(startTemps[i], endTemps[i], times[i], showPeriod[i].getTempInt(), showPeriod[i].getTempDec(), showPeriod[i].getTime());
            else {
                startTemps[i].setText("N/A");
                // With no data the temperature fraction shows as just a dot before the unit, for
                // example ".℃".
                endTemps[i].setText(String.format(".%s", celsius));
                times[i].setText("N/A");
            }
        }
    }

    @Override
    protected void showTime(int localLengthTime) {
        TextView[] times = {period1Time, period2Time, period3Time, period4Time};
        // localLengthTime is in minutes. Past period 1 it is offset from the previous period's
        // start plus 10 minutes, the same lower bound the slider uses: with a previous start of
        // 06:00 and 110 minutes the total is 480. For period 1 it is counted from midnight.
        int startTime = localLengthTime;
        if (periodIndex != 1) {
            ProgramHelper.Period startPeriod = getPeriods()[periodIndex - 2];
            startTime += startPeriod.getHour() * 60 + startPeriod.getMinute() + 10;
        }
        Calendar c = getCalendar(0, startTime);
        String hh = Util.getFormat2String(c.get(Calendar.HOUR_OF_DAY));
        String mm = Util.getFormat2String(c.get(Calendar.MINUTE));
        // The hour and minute are formatted through Util.getFormat2String and shown through
        // Util.get12hTimeFrom24h.
        times[periodIndex - 1].setText(Util.get12hTimeFrom24h(hh + ":" + mm));
    }

    @Override
    protected ProgramHelper.ProgramSetting getProgramSetting() {
        // Reads the four-period program for the current device and dateIndex.
        return ProgramHelper.readP4(device, dateIndex);
    }

    @Override
    int getSettingType() {
        // Fixed setting type reported by this four-period screen.
        return 3;
    }

    @Override
    void refreshTimeSlider() {
        ProgramHelper.Period[] p = getPeriods();
        // With no periods loaded the slider is left unchanged.
        if (p == null) return;
        setTimeSeekBar(p);
    }

    @Override
    boolean shouldSetTypeConfirmAppear() {
        // True only while confirm has not been clicked and deviceType is not 3.
        return !hasConfirmDidClicked && deviceType != 3;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a showing mProgress dialog so it does not stay attached to a window that is going
        // away.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public int getNowMinute(int hour, int minute, int startTime) {
        // Minutes from startTime to the given clock time, so 08:00 with startTime 370 gives 110.
        return (hour * 60 + minute) - startTime;
    }


}
