/*
 * Shows and edits one day of a six-period program: onCreate inflates the layout and, when
 * myApplication.device2 is set, binds the views and click handlers. Tapping a period image passes
 * its 1-based number to setSelectedPeriodIndex, and inherited state such as periodIndex, showNA,
 * device and dateIndex then drives the refresh methods here. setTimeSeekBar keeps the selected
 * period's time between its neighbours with a 10-minute gap, and showTime turns a seek-bar value
 * back into a clock label. reloadTempTimeView and reloadPeriodView redraw the six rows and period
 * images from getPeriods.
 */
package com.norsatra.frontier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

import java.util.Calendar;

import tw.rendalia.norsatra.ProgramHelper;

/**
 * day setting of program6
 */
public class Program6SettingActivity extends ProgramSettingActivity {
    protected static final String TAG = "Program6SettingActivity";
    /**
     * Three labels per period (start temperature, end temperature, time), bound in findViewsById
     * and read in period order through arrays in reloadTempTimeView and showTime.
     */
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
    protected TextView period5StartTemp;
    protected TextView period5EndTemp;
    protected TextView period5Time;
    protected TextView period6StartTemp;
    protected TextView period6EndTemp;
    protected TextView period6Time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.program_6_setting);
        FirebaseCrashlytics.getInstance().log("enter Program6SettingActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "Program6SettingActivity");
        // Without a device the method returns before any view is looked up or listener set, so
        // these fields stay null. The order matters: findViewsById needs the layout from
        // setContentView, and setOnListener attaches to the views it found.
        if (myApplication.device2 == null) return;
        findViewsById();
        setOnListener();
    }

    // Each seek bar step stands for 10 minutes within the range allowed for the selected period.
    public void setTimeSeekBar(ProgramHelper.Period[] program) {
        long min = 0;
        long max = 0;
        int nowMin = 0;
        if (program == null) {
            FirebaseCrashlytics.getInstance().log("warning, setTimeSeekBar: program = null");
            return;
        }
        // The range for period k runs from period k-1 plus 10 minutes to period k+1 minus 10
        // minutes. For example, with period 2 at 8:00, period 3 at 10:00 and period 4 at 12:00,
        // selecting period 3 gives a range of 8:10 to 11:50.
        if (periodIndex == 1) {
            min = getTimeInMillis(START_HOUR, START_MINUTE);
            // The minute may go negative here. Calendar's lenient default rolls it back into the
            // previous hour, so 8:00 minus 10 becomes 7:50.
            max = getTimeInMillis(program[1].getHour(), program[1].getMinute() - 10);
            nowMin = getNowMinute(program[0].getHour(), program[0].getMinute(), 0);
        } else if (periodIndex == 2) {
            min = getTimeInMillis(program[0].getHour(), program[0].getMinute() + 10);
            max = getTimeInMillis(program[2].getHour(), program[2].getMinute() - 10);
            // The offset is the lower bound in minutes of the day, so nowMin counts minutes from
            // the start of the slider.
            nowMin = getNowMinute(program[1].getHour(), program[1].getMinute(), program[0].getHour() * 60 + program[0].getMinute() + 10);

        } else if (periodIndex == 3) {
            min = getTimeInMillis(program[1].getHour(), program[1].getMinute() + 10);
            max = getTimeInMillis(program[3].getHour(), program[3].getMinute() - 10);
            nowMin = getNowMinute(program[2].getHour(), program[2].getMinute(), program[1].getHour() * 60 + program[1].getMinute() + 10);

        } else if (periodIndex == 4) {
            min = getTimeInMillis(program[2].getHour(), program[2].getMinute() + 10);
            max = getTimeInMillis(program[4].getHour(), program[4].getMinute() - 10);
            nowMin = getNowMinute(program[3].getHour(), program[3].getMinute(), program[2].getHour() * 60 + program[2].getMinute() + 10);


        } else if (periodIndex == 5) {
            min = getTimeInMillis(program[3].getHour(), program[3].getMinute() + 10);
            max = getTimeInMillis(program[5].getHour(), program[5].getMinute() - 10);
            nowMin = getNowMinute(program[4].getHour(), program[4].getMinute(), program[3].getHour() * 60 + program[3].getMinute() + 10);

        } else if (periodIndex == 6) {
            min = getTimeInMillis(program[4].getHour(), program[4].getMinute() + 10);
            max = getTimeInMillis(END_HOUR, END_MINUTE);
            nowMin = getNowMinute(program[5].getHour(), program[5].getMinute(), program[4].getHour() * 60 + program[4].getMinute() + 10);
        }

        // The span is converted from milliseconds to 10-minute steps. In the period 3 example, 220
        // minutes gives a maximum of 22.
        int maxProgress = (int) ((max - min) / 1000 / 60 / 10);
        // In the example, period 3 at 10:00 minus the 8:10 offset is 110 minutes, which gives
        // progress 11.
        nowMin = nowMin / 10;
        timeSeekBar.setMax(maxProgress);
        timeSeekBar.setProgress(nowMin);
    }

    /**
     * Builds today's date at hour:minute:00. Minutes outside 0 to 59 are normalised by the
     * Calendar, so callers can pass minute ± 10 directly. Only differences between the results are
     * used.
     */
    public long getTimeInMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void findViewsById() {
        // The parent binds its own views first. The lines below then fill in the period and
        // weekday views it declares.
        super.findViewsById();
        period1ImageView = findViewById(R.id.period_1_image_view);
        period2ImageView = findViewById(R.id.period_2_image_view);
        period3ImageView = findViewById(R.id.period_3_image_view);
        period4ImageView = findViewById(R.id.period_4_image_view);
        period5ImageView = findViewById(R.id.period_5_image_view);
        period6ImageView = findViewById(R.id.period_6_image_view);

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
        period5StartTemp = findViewById(R.id.period_5_start_temperature_text_view);
        period5EndTemp = findViewById(R.id.period_5_end_temperature_text_view);
        period5Time = findViewById(R.id.period_5_time_text_view);
        period6StartTemp = findViewById(R.id.period_6_start_temperature_text_view);
        period6EndTemp = findViewById(R.id.period_6_end_temperature_text_view);
        period6Time = findViewById(R.id.period_6_time_text_view);
    }

    @Override
    protected void setOnListener() {
        super.setOnListener();
        // Each listener keeps a fixed 1-based period number.
        period1ImageView.setOnClickListener(new PeriodImageOnClickListener(1));
        period2ImageView.setOnClickListener(new PeriodImageOnClickListener(2));
        period3ImageView.setOnClickListener(new PeriodImageOnClickListener(3));
        period4ImageView.setOnClickListener(new PeriodImageOnClickListener(4));
        period5ImageView.setOnClickListener(new PeriodImageOnClickListener(5));
        period6ImageView.setOnClickListener(new PeriodImageOnClickListener(6));
    }

    @Override
    protected ProgramHelper.ProgramSetting getProgramSetting() {
        // Reads the program for the current device and the day selected by dateIndex.
        return ProgramHelper.readP6(device, dateIndex);
    }

    @Override
    void refreshTimeSlider() {
        ProgramHelper.Period[] program = getPeriods();
        // If no periods are available, the slider keeps its previous range and progress.
        if (program == null) return;
        setTimeSeekBar(program);
    }

    /**
     * Built the same way as getTimeInMillis. showTime depends on minute overflow carrying into the
     * hour, so (0, 600) becomes 10:00.
     */
    @Override
    public Calendar getCalendar(int h, int m) {
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, h);
        mCal.set(Calendar.MINUTE, m);
        mCal.set(Calendar.SECOND, 0);
        return mCal;
    }

    @Override
    void reloadPeriodView() {
        ImageView[] periodViews = {period1ImageView, period2ImageView, period3ImageView, period4ImageView, period5ImageView, period6ImageView};
        int[] presses = {R.drawable.period_1_typea_press, R.drawable.period_2_typea_press, R.drawable.period_3_typea_press, R.drawable.period_4_typea_press, R.drawable.period_5_typea_press, R.drawable.period_6_typea_press};
        int[] selects = {R.drawable.period_1_typea, R.drawable.period_2_typea, R.drawable.period_3_typea, R.drawable.period_4_typea, R.drawable.period_5_typea, R.drawable.period_6_typea};

        // Array slot i stands for period i+1. Only the selected period gets the drawable from
        // selects; every other period gets the one from presses.
        for (int i = 0; i < periodViews.length; i++) {
            if (periodIndex == (i + 1)) {
                periodViews[i].setBackgroundResource(selects[i]);
            } else {
                periodViews[i].setBackgroundResource(presses[i]);
            }
        }
    }

    @Override
    public void reloadTempTimeView() {
        TextView[] mSTexts = {period1StartTemp, period2StartTemp, period3StartTemp, period4StartTemp, period5StartTemp, period6StartTemp};
        TextView[] metTexts = {period1EndTemp, period2EndTemp, period3EndTemp, period4EndTemp, period5EndTemp, period6EndTemp};
        TextView[] mTTexts = {period1Time, period2Time, period3Time, period4Time, period5Time, period6Time};

        ProgramHelper.Period[] mPeriod = getPeriods();
        for (int i = 0; i < mSTexts.length; i++) {
            // When showNA is set or no program could be read, every row shows N/A. The
            // end-temperature label keeps only a leading dot and the unit.
            if (showNA || mPeriod == null) {
                mSTexts[i].setText("N/A");
                metTexts[i].setText(String.format(".%s", celsius));
                mTTexts[i].setText("N/A");
                continue;
            }
            // This indexes mPeriod from 0 to 5, so the program must hold at least six periods.
            showText(mSTexts[i], metTexts[i], mTTexts[i], mPeriod[i].getTempInt(), mPeriod[i].getTempDec(), mPeriod[i].getTime());
        }
    }

    @Override
    protected void showTime(int time) {
        TextView[] mTTexts = {period1Time, period2Time, period3Time, period4Time, period5Time, period6Time};
        int min = 0;
        // Period 1's value counts from minute 0. Every later period counts from the previous
        // period's time plus 10 minutes, the same lower bound that setTimeSeekBar uses.
        if (periodIndex != 1) {
            ProgramHelper.Period[] mPeriod = getPeriods();
            // getPeriods is not null-checked here, unlike in refreshTimeSlider.
            min = mPeriod[periodIndex - 2].getHour() * 60 + mPeriod[periodIndex - 2].getMinute() + 10;
        }
        time += min;

        // The total is passed as minutes past midnight and normalised by the Calendar. For
        // example, 110 plus an offset of 490 gives 600, which becomes 10:00 and is then formatted
        // as "10:00" before the 12-hour conversion.
        Calendar mCal = getCalendar(0, time);
        String sHour = Util.getFormat2String(mCal.get(Calendar.HOUR_OF_DAY));
        String sMinute = Util.getFormat2String(mCal.get(Calendar.MINUTE));

        // periodIndex is 1-based, so the matching label is at periodIndex - 1.
        mTTexts[periodIndex.intValue() - 1].setText(Util.get12hTimeFrom24h(sHour + ":" + sMinute));
    }

    @Override
    boolean shouldSetTypeConfirmAppear() {
        // This is true only while the confirm has not been clicked and deviceType is anything
        // other than 1.
        return !hasConfirmDidClicked && deviceType != 1;
    }

    private class PeriodImageOnClickListener implements View.OnClickListener {
        private int index;

        private PeriodImageOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            setSelectedPeriodIndex(index);
        }
    }

    /**
     * Converts hour:minute to minutes of the day and subtracts nowH, which is itself a minute
     * count despite its name. For example, 10:00 with nowH 490 gives 110.
     */
    public int getNowMinute(int hour, int minute, int nowH) {
        return hour * 60 + minute - nowH;
    }

    @Override
    int getSettingType() {
        return 1;
    }
}
