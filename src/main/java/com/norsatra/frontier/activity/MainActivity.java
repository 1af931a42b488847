/*
 * Shows one thermostat's state and sends the user's changes back to it through the Ayla SDK.
 * onCreate takes the device from the application object, binds views, wires clicks and fetches
 * four properties. Their values reach refreshData and handleDeviceDetail, which redraw the
 * temperature, vacation, hold, boost, override, power and period panels from a DeviceDetail. Every
 * write takes two steps: a click or an activity result stores the property key in aylaCallParams
 * and the payload in sendIntValue or sendStringValue, then posts a message whose handler calls
 * setProperty. While the screen is resumed, polling and a change listener re-run
 * updatedevice_getinfo on each reported change, and onPause undoes both.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.CommandManager;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.DeviceDetail;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.rendalia.norsatra.AlertHelper;
import tw.rendalia.norsatra.SetClockHelper;

/**
 * The screen keeps one DeviceDetail snapshot in deviceDetail, and both the status setters and the
 * button handlers read from it. Its values are current only after handleDeviceDetail has refreshed
 * it.
 */
public class MainActivity extends Activity {
    public static String TAG = "MainActivity";
    /**
     * Of these three handler codes, handler checks only HANDLER_PERIOD, and it compares it with
     * msg.what after unboxing.
     */
    private static final Integer HANDLER_DEVICE_DETAIL = 0;
    private static final Integer HANDLER_PERIOD = 1;
    private static final Integer HANDLER_TIME_OUT = 2;
    /**
     * Names longer than this are cut on screen to this many characters plus "...", while
     * importDeviceName keeps the full name for the settings screen.
     */
    private static final int MAX_DISPLAY_NAME_LENGTH = 12;

    private static final boolean REMOVE_SET_CLOCK_ON_PROGRAM = true;
    private static final boolean REMOVE_SET_CLOCK_ON_VACATION = true;
    /**
     * These request codes go to startActivityForResult and are matched in onActivityResult, so
     * each must stay distinct for results to reach the right branch.
     */
    protected static final int REQUEST_CODE_OVERRIDE = 3;
    protected static final int REQUEST_CODE_BOOST = 2;
    private static final int REQUEST_CODE_HOLD = 4;
    private static final int REQUEST_CODE_SETTING = 5;
    @Deprecated
    private static final Integer CONNECT_TIME_OUT = 30000;
    public static boolean isFirstLoading = false;

    /**
     * -1:none, 0:send program, 1:send vacation, 2:send req_program,
     * 3:send get_program
     */
    private static final int SEND_INTENT_FLAG_PROGRAM = 0;
    private static final int SEND_INTENT_FLAG_VACATION = 1;
    private static final int SEND_INTENT_FLAG_REQ_PROGRAM = 2;
    private static final int SEND_INTENT_FLAG_GET_PROGRAM = 3;
    private static final int SEND_INTENT_FLAG_NONE = -1;
    protected MyApplication myApplication;
    //Button
    protected View backImageButton;
    // UI TextView
    protected TextView startTemperatureCustomTextView;
    protected TextView endTemperatureCustomTextView;
    protected TextView deviceNameCustomTextView;
    //Image View
    protected ImageView batteryImageView;
    protected ImageView powerImageView;
    protected ImageView periodImageView;
    protected ImageView heatImageView;

    //Button
    protected ImageView programImageButton;
    protected ImageView vacationImageButton;
    protected ImageView boostImageButton;
    protected ImageView overrideImageButton;
    protected ImageView settingImageButton;
    protected ImageView holdImageButton;
    //RelativeLayout Show
    protected RelativeLayout vacationRelativeLayout;
    protected RelativeLayout boostRelativeLayout;
    protected RelativeLayout overrideRelativeLayout;
    protected RelativeLayout holdRelativeLayout;
    //boost
    protected TextView boostCustomTextView;
    protected TextView boostHoursTextView;
    //override
    protected TextView overrideStartTempCustomTextView;
    protected TextView overrideEndTempCustomTextView;
    //hold
    protected TextView holdStartTempCustomTextView;
    protected TextView holdEndTempCustomTextView;
    //取消
    protected View showVacationImageButton;
    protected View showBoostImageButton;
    protected View showHoldImageButton;
    protected View showOverrideImageButton;
    //mProgress
    protected SafeProgressDialog mProgress;
    //vacation
    protected TextView dalCustomTextView;
    protected TextView alCustomTextView;
    //properties
    protected boolean isCelsius = true;
    protected NorsaTraDevice currentDevice;
    /**
     * Starts as an empty DeviceDetail, so getTempNowEnd is null before the first refresh, and
     * refreshData uses that to tell the first fill from later ones.
     */
    protected DeviceDetail deviceDetail = new DeviceDetail();
    /**
     * Only acquireWakeLock sets this, and onBackPressed releases it and sets it back to null.
     */
    protected PowerManager.WakeLock m_wakeLock = null;
    /**
     * Property key that the next h_updatedevice_getproperties message will write. Set it, together
     * with sendIntValue or sendStringValue, before posting the message, because the handler reads
     * these fields when it runs, and a second tap before then overwrites them.
     */
    protected String aylaCallParams = "";
    private int sendIntentFlag = SEND_INTENT_FLAG_NONE;
    private int sendIntValue = -1;
    private String sendStringValue = "";
    /**
     * Holds the full device name when it is longer than MAX_DISPLAY_NAME_LENGTH and is null
     * otherwise. settingButtonDidClicked reads it.
     */
    private String importDeviceName;
    /**
     * These three fields carry the state of the program-read chain in createDatapointForProgram
     * and updatedevice_getprograms. They are separate from aylaCallParams and sendIntValue, so
     * boost, override, hold, vacation and power writes leave them untouched.
     */
    private int sendIntValueForProgram = -1;
    private String aylaCallParamsForProgram = "";
    private int sendIntentFlagForProgram = -1;
    protected ImageView landOrCloudImagView;
    /**
     * A new listener is created in each onResume, and onPause removes it by this reference, so the
     * field must not be replaced between those two calls.
     */
    private AylaDevice.DeviceChangeListener listener;

    /**
     * Dismisses any open dialog before creating a new one, so repeated calls leave a single
     * spinner. The user cannot cancel it; it closes only through dismissLoading or a direct
     * dismiss.
     */
    protected void showLoading() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.progress_loading));
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private void dismissLoading() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseCrashlytics.getInstance().log("MainActivity::onCreate");
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // if the permission has been revoked, restart the app to go through startup screen.
        Util.restartAppIfPermissionIsRevoked(this);

        Util.displayStatusBar(this.getWindow());
        setActivityContentView();

        FirebaseCrashlytics.getInstance().log("enter MainActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "MainActivity");

        this.myApplication = (MyApplication) this.getApplication();
        // With no device in the application, onCreate returns after inflating the layout, leaving
        // no views bound, no clicks wired and no fetch started. onResume, onPause and onDestroy
        // check currentDevice for null to cover this case.
        if(this.myApplication.device2 == null){
            return;
        }
        this.currentDevice = this.myApplication.device2;

        // Views must be bound before setOnListener attaches clicks to them. The spinner is shown
        // before refreshDevice so that updatedevice_getinfo can close it when the fetch returns.
        this.findViewsById();
        this.setOnListener();
        this.showLoading();
        this.refreshDevice();

    }

    /**
     * Subclasses may override this to use another layout, but findViewsById still expects every id
     * it looks up. The two buttons are hidden with INVISIBLE, so they keep their space in the
     * layout.
     */
    protected void setActivityContentView() {
        setContentView(R.layout.main);
        // the layout's override +/- buttons are the Tuya dashboard's: here the override goes through OverrideActivity
        findViewById(R.id.override_minus_image_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.override_plus_image_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds every panel from the device's current DeviceDetail. The reset runs first so each
     * panel starts hidden and each button enabled. Hold runs before boost and override because
     * those two return early while hold is "1". Power runs last, so a powered-off device ends with
     * all action buttons disabled whatever the earlier setters enabled.
     */
    protected void handleDeviceDetail() {
        this.deviceDetail = this.currentDevice.getDeviceDetail();
        this.setDefaultScreenBeforeUpdate();
        this.setTemperatureStatus(this.deviceDetail);
        this.setHeatCoolStatus(this.deviceDetail);

        this.setVacationStatus(this.deviceDetail);
        this.setHoldStatus(this.deviceDetail);
        this.setboostStatus(this.deviceDetail);
        this.setOverrideStatus(this.deviceDetail);
        this.setPowerStatus(this.deviceDetail);
        this.setLanOrCloudMode();
    }

    protected void setDefaultScreenBeforeUpdate() {
        this.vacationRelativeLayout.setVisibility(View.INVISIBLE);
        this.holdRelativeLayout.setVisibility(View.INVISIBLE);
        this.boostRelativeLayout.setVisibility(View.INVISIBLE);
        this.overrideRelativeLayout.setVisibility(View.INVISIBLE);
        // Show all ImageButton
        this.setImageAvailable();
    }

    /**
     * The whole and fractional parts arrive as two strings that Util.hex2decimal turns into
     * numbers, and byteValue keeps only their low 8 bits. The start part fills the large text and
     * the end part is drawn after a dot with the unit. For example, parts 21 and 5 in Celsius read
     * "21" and ".5℃".
     */
    protected void setTemperatureStatus(DeviceDetail deviceDetail) {
        Byte startByte = Util.hex2decimal(deviceDetail.getTempNowStart()).byteValue();
        Byte endByte = Util.hex2decimal(deviceDetail.getTempNowEnd()).byteValue();
        String symbol;
        if (this.isCelsius) {
            symbol = "℃";
        } else {
            symbol = "℉";
        }
        this.startTemperatureCustomTextView.setText(String.format("%s", startByte));

        // In Fahrenheit the override end text is just the unit symbol with no decimal digit.
        if (this.isCelsius) {
            this.overrideEndTempCustomTextView.setText(String.format(Locale.US, ".%d%s", deviceDetail.getTempOverrideEnd(), symbol));
        } else {
            this.overrideEndTempCustomTextView.setText(symbol);
        }

        this.endTemperatureCustomTextView.setText(String.format(Locale.US, ".%d%s", endByte, symbol));



    }

    protected void setHeatCoolStatus(DeviceDetail deviceDetail) {

        if (deviceDetail.isHeatOrCoolOn()) {
            this.heatImageView.setVisibility(View.VISIBLE);
        } else {
            this.heatImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The end offset is built from two strings joined with part 2 first, and "0000" means no
     * vacation is set. Otherwise both offsets go through Util.parseHex4 and then getCalender,
     * which adds them in hours to the current whole hour. The two labels then show the from and to
     * strings above the formatted date.
     */
    protected void setVacationStatus(DeviceDetail deviceDetail) {
        String vacationEnd = deviceDetail.getVacationEndFromNowHour2() + deviceDetail
                .getVacationEndFromNowHour1();
        String vacationStart = deviceDetail.getVacationStartFromNowHour2() + deviceDetail
                .getVacationStartFromNowHour1();
        if (!vacationEnd.equals("0000")) {
            this.vacationRelativeLayout.setVisibility(View.VISIBLE);
            // The vacation button stays disabled while a vacation is set and is enabled again once
            // the end reads "0000".
            this.vacationImageButton.setEnabled(false);

            Date currentDate = new Date(System.currentTimeMillis());
            int from = Util.parseHex4(vacationStart);
            int to = Util.parseHex4(vacationEnd);
            this.dalCustomTextView.setText(String.format(Locale.US, "%s\n%s", this.getString(R.string.from),
                    this.formatCalenderToString(
                            this.getCalender(from, currentDate))));
            this.alCustomTextView.setText(String.format(Locale.US, "%s\n%s", this.getString(R.string.to),
                    this.formatCalenderToString(this.getCalender(to,
                            currentDate))));
        } else {
            this.vacationRelativeLayout.setVisibility(View.INVISIBLE);
            this.vacationImageButton.setEnabled(true);
        }
    }

    /**
     * A hold status of "1" hides the override panel with GONE and shows the hold panel with its
     * temperatures. Any other value hides hold with GONE and override with INVISIBLE, and
     * setOverrideStatus may show override again afterwards.
     */
    protected void setHoldStatus(DeviceDetail deviceDetail) {
        String holdStatus = deviceDetail.getHoldStatus();
        if ("1".equals(holdStatus)) {
            this.overrideRelativeLayout.setVisibility(View.GONE);
            this.holdRelativeLayout.setVisibility(View.VISIBLE);
            this.holdImageButton.setEnabled(false);

            byte overrideOn = deviceDetail.getTempLimitStart();// 取高、低温
            byte start;
            byte end;
            // The override pair is used when the limit-start byte has its top bit set or is zero;
            // otherwise the limit pair is used. For example, 0x90 or 0 selects override and 0x15
            // selects limit. holdButtonDidClicked makes the same choice, so the two must change
            // together.
            if ((overrideOn & 0x80) != 0 || overrideOn == 0) {
                start = deviceDetail.getTempOverrideStart();
                end = deviceDetail.getTempOverrideEnd();
            } else {
                start = deviceDetail.getTempLimitStart();
                end = deviceDetail.getTempLimitEnd();
            }
            String symbol;
            if (this.isCelsius) {
                symbol = "℃";
            } else {
                symbol = "℉";
            }

            this.holdStartTempCustomTextView.setText(String.format(Locale.US, "%d", start));
            if (this.isCelsius) {
                this.holdEndTempCustomTextView.setText(String.format(Locale.US, ".%d%s", end, symbol));
            } else {
                this.holdEndTempCustomTextView.setText(symbol);
            }

        } else {
            this.overrideRelativeLayout.setVisibility(View.INVISIBLE);
            this.holdRelativeLayout.setVisibility(View.GONE);
            this.holdImageButton.setEnabled(true);
        }
    }

    /**
     * Does nothing while hold is "1". "00" hides the panel and enables the button, and "01" to
     * "03" show that many hours through showboost. Any other code leaves the panel as
     * setDefaultScreenBeforeUpdate left it: hidden, with the button enabled.
     */
    protected void setboostStatus(DeviceDetail deviceDetail) {
        String holdStatus = deviceDetail.getHoldStatus();
        if (holdStatus.equals("1")) {
            return;
        }
        String boost = deviceDetail.getNewBoostClock();
        if ("00".equals(boost)) {
            this.boostRelativeLayout.setVisibility(View.INVISIBLE);
            this.boostImageButton.setEnabled(true);
        } else if ("01".equals(boost)) {
            this.showboost(1);
        } else if ("02".equals(boost)) {
            this.showboost(2);
        } else if ("03".equals(boost)) {
            this.showboost(3);
        }
    }

    /**
     * While hold is "1" the override panel stays as setHoldStatus left it (GONE). Otherwise an
     * override status of "1" shows it and any other value hides it.
     */
    protected void setOverrideStatus(DeviceDetail deviceDetail) {
        String holdStatus = deviceDetail.getHoldStatus();
        if (holdStatus.equals("1")) {
            return;
        }
        this.showOverride("1".equals(deviceDetail.getOverrideStatus()));
    }

    /**
     * With power off, the icon is swapped and the six action buttons are disabled. Hold is then
     * hidden when its status is "0", and boost is hidden when its clock reads "00". The power icon
     * is not among the disabled views, so its click still works.
     */
    protected void setPowerStatus(DeviceDetail deviceDetail) {
        boolean power = deviceDetail.isSystemPower();
        if (power) {
            this.powerImageView.setBackgroundResource(R.drawable.power_on);
        } else {
            this.powerImageView.setBackgroundResource(R.drawable.power_off);
            this.setImageDisable();
            if ("0".equals(deviceDetail.getHoldStatus())) {
                this.overrideRelativeLayout.setVisibility(View.INVISIBLE);
                this.holdRelativeLayout.setVisibility(View.GONE);
            }
            if ("00".equals(deviceDetail.getNewBoostClock())) {
                this.boostRelativeLayout.setVisibility(View.INVISIBLE);
            }
            if ("00".equals(deviceDetail.getOverrideStatus())) {
                this.boostRelativeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setLanOrCloudMode() {
        // Picks the icon from the SDK's LAN-mode flag at redraw time, so the icon only changes
        // when the panel is redrawn.
        if (this.currentDevice.getAylaDevice().isLanModeActive()) {
            this.landOrCloudImagView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lan));
        } else {
            this.landOrCloudImagView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cloud));
        }
    }

    /**
     * The period icon is drawn only when a device type is known and both hold and override read
     * "0". Types "01" and "03" map periods 1 to 6 to six images, and any other number keeps the
     * previous image. Type "02" maps 1 to green, 2 to red and every other value to blue. Any other
     * type hides the icon.
     */
    protected void handlerPeriod(int period) {
        if (this.deviceDetail.getDeviceType() != null && "0".equals(this.deviceDetail.getHoldStatus()) &&
                "0".equals(this.deviceDetail.getOverrideStatus())) {
             if ("03".equals(this.deviceDetail.getDeviceType()) || "01".equals(this.deviceDetail.getDeviceType())) {
                this.periodImageView.setVisibility(View.VISIBLE);

                if (period == 1) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_1);
                } else if (period == 2) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_2);
                } else if (period == 3) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_3);
                } else if (period == 4) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_4);
                } else if (period == 5) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_5);
                } else if (period == 6) {
                    this.periodImageView.setBackgroundResource(R.drawable.period_select_6);
                }
            } else if ("02".equals(this.deviceDetail.getDeviceType())) {
                this.periodImageView.setVisibility(View.VISIBLE);
                if (period == 1) {
                    this.periodImageView.setBackgroundResource(R.drawable.typeb_green);
                } else if (period == 2) {
                    this.periodImageView.setBackgroundResource(R.drawable.typeb_red);
                } else {
                    this.periodImageView.setBackgroundResource(R.drawable.typeb_blue);
                }
            } else {
                this.periodImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            this.periodImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Truncates the current time to the whole hour, then adds the offset in hours, rolling over
     * into later days. For example, at 14:37 an offset of 5 gives 19:00 today, and 30 gives 20:00
     * the next day.
     */
    protected Calendar getCalender(int hour, Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);// 设置成当前时间
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar;
    }

    @SuppressWarnings("unused")
    private String getStringDate(Calendar calendar) {
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return day + "/" + month + "/" + year + " " + hour + ":00";
    }

    /**
     * Month-first format. Calendar.MONTH is zero-based, so index 2 becomes month 3. Minutes are
     * dropped because the time is built as the hour plus ":00" before Util.get12hTimeFrom24h
     * converts it.
     */
    protected String formatCalenderToString(Calendar calendar) {
        int day = calendar.get(Calendar.DATE);

        int monthIndex = calendar.get(Calendar.MONTH);
        int month = monthIndex + 1;
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String time = hour + ":00";
        return month + "/" + day + "/" + year + " " + Util.get12hTimeFrom24h(time);
    }

    /**
     * An hour of 1 or less uses the singular string and a larger value uses the plural. The boost
     * button stays disabled while the panel is shown.
     */
    protected void showboost(int hour) {
        this.boostRelativeLayout.setVisibility(View.VISIBLE);
        this.boostCustomTextView.setText(Integer.toString(hour));
        if (hour <= 1) {
            this.boostHoursTextView.setText(R.string.boost_hour);
        } else {
            this.boostHoursTextView.setText(R.string.boost_hours);
        }
        this.boostImageButton.setEnabled(false);
    }

    /**
     * Draws like the hold panel: the start temperature as an integer, then the end as a dot, digit
     * and unit in Celsius, or the unit alone in Fahrenheit. Hiding the panel enables the override
     * button again.
     */
    protected void showOverride(Boolean isOverrideOn) {
        if (isOverrideOn) {
            this.overrideRelativeLayout.setVisibility(View.VISIBLE);
            this.overrideImageButton.setEnabled(false);
            this.overrideStartTempCustomTextView.setText(String.format(Locale.US, "%d", this.deviceDetail.getTempOverrideStart()));
            String symbol;
            if (!this.isCelsius) {
                symbol = "℉";
            } else {
                symbol = "℃";
            }
            if (this.isCelsius) {
                this.overrideEndTempCustomTextView.setText(String.format(Locale.US, ".%d%s", this.deviceDetail
                        .getTempOverrideEnd(), symbol));
            } else {
                this.overrideEndTempCustomTextView.setText(symbol);
            }
        } else {
            this.overrideRelativeLayout.setVisibility(View.INVISIBLE);
            this.overrideImageButton.setEnabled(true);
        }
    }

    protected void findViewsById() {
        /**** TextView *****/
        this.startTemperatureCustomTextView = findViewById(R.id.start_temperature_text_view);
        this.endTemperatureCustomTextView = findViewById(R.id.end_temperature_text_view);
        this.deviceNameCustomTextView = findViewById(R.id.device_name_text_view);

        /**** ImageView *****/
        this.batteryImageView = findViewById(R.id.battery_image_view);
        this.powerImageView = findViewById(R.id.power_image_view);
        this.periodImageView = findViewById(R.id.period_image_view);
        this.heatImageView = findViewById(R.id.heat_image_view);

        /***** ImageButton *****/
        this.programImageButton = findViewById(R.id.pro_view_image_button);
        this.vacationImageButton = findViewById(R.id.vacation_image_button);
        this.boostImageButton = findViewById(R.id.boost_image_button);
        this.overrideImageButton = findViewById(R.id.override_image_button);
        this.settingImageButton = findViewById(R.id.setting_image_button);
        this.holdImageButton = findViewById(R.id.hold_image_button);
        this.backImageButton = findViewById(R.id.back_image_button);
        /** Vacation include RelativeLayout **/
        this.vacationRelativeLayout = findViewById(R.id.vacation_relative_layout);

        /** Boost include RelativeLayout **/
        this.boostRelativeLayout = findViewById(R.id.boost_relative_layout);

        /** Override include RelativeLayout **/
        this.overrideRelativeLayout = findViewById(R.id.override_relative_layout);

        /** Hold include RelativeLayout **/
        this.holdRelativeLayout = findViewById(R.id.hold_relative_layout);

        /**** RelativeLayout 1 *****/
        this.boostCustomTextView = findViewById(R.id.boost_text_view);
        // The hours label is not looked up by id; it is taken as the child at index 1 of the boost
        // number's parent. Reordering that layout's children changes which view is used.
        ViewGroup boostHoursViewGroup = (ViewGroup) this.boostCustomTextView.getParent();
        this.boostHoursTextView = (TextView) boostHoursViewGroup.getChildAt(1);

        this.overrideStartTempCustomTextView = findViewById(R.id.override_start_temp_text_view);
        this.overrideEndTempCustomTextView = findViewById(R.id.override_end_temp_text_view);

        this.holdStartTempCustomTextView = findViewById(R.id.hold_start_temp_text_view);
        this.holdEndTempCustomTextView = findViewById(R.id.hold_end_temp_text_view);
        /**** dal & al *****/
        this.dalCustomTextView = findViewById(R.id.dal_text_view);
        this.alCustomTextView = findViewById(R.id.al_text_view);
        /******************* cancel buttons ***************/

        this.showVacationImageButton = findViewById(R.id.show_vacation_image_button);

        this.showBoostImageButton = findViewById(R.id.show_boost_image_button);

        this.showHoldImageButton = findViewById(R.id.show_hold_image_button);

        this.showOverrideImageButton = findViewById(R.id.show_override_image_button);
        //cloud and lan mode
        this.landOrCloudImagView = findViewById(R.id.imageview_maim_lan_or_cloud);
    }

    protected void programButtonDidClicked() {
        this.showProgramActivity();
    }

    protected void vacationButtonDidClicked() {
        this.showVacationActivity();
    }

    protected void boostDidClicked() {
        startActivityForResult(new Intent(MainActivity.this, BoostActivity.class), REQUEST_CODE_BOOST);
    }

    /**
     * Sends the override temperatures as decimal strings. OverrideActivity answers through
     * onActivityResult under REQUEST_CODE_OVERRIDE with an int extra.
     */
    protected void overrideButtonDidClicked() {
        Intent intent = new Intent(MainActivity.this, OverrideActivity.class);
        intent.putExtra("startTemp", String.format("%d", this.deviceDetail.getTempOverrideStart()));
        intent.putExtra("endTemp", String.format("%d", this.deviceDetail.getTempOverrideEnd()));
        intent.putExtra("isCelsius", this.isCelsius);
        startActivityForResult(intent, REQUEST_CODE_OVERRIDE);
    }

    protected void holdButtonDidClicked() {
        Log.d(TAG, "holdImageButton did clicked");
        byte start;
        byte end;
        byte overrideOn = this.deviceDetail.getTempLimitStart();// 取高、低温
        // Uses the same pair that setHoldStatus shows, so the hold editor opens on the values on
        // screen.
        if ((overrideOn & 0x80) != 0 || overrideOn == 0) {
            start = this.deviceDetail.getTempOverrideStart();
            end = this.deviceDetail.getTempOverrideEnd();
        } else {
            start = this.deviceDetail.getTempLimitStart();
            end = this.deviceDetail.getTempLimitEnd();
        }
        Intent intent = new Intent(MainActivity.this, HoldActivity.class);
        intent.putExtra("startTemp", String.format("%d", start));
        intent.putExtra("endTemp", String.format("%d", end));
        intent.putExtra("isCelsius", this.isCelsius);
        startActivityForResult(intent, REQUEST_CODE_HOLD);
    }

    protected void settingButtonDidClicked() {
        Log.d(TAG, "settingButtonDidClicked");

        Intent intent = new Intent(MainActivity.this, SettingActivity.class);

        // Send the full deviceName when the displayed one is truncated.
        if(this.importDeviceName != null && this.importDeviceName.length() > MAX_DISPLAY_NAME_LENGTH){
            intent.putExtra("deviceName", this.importDeviceName);
        } else {
            intent.putExtra("deviceName", this.deviceNameCustomTextView.getText());
        }
        intent.putExtra("startTemp", this.deviceDetail.getTempNowStart());
        intent.putExtra("endTemp", this.deviceDetail.getTempNowEnd());
        intent.putExtra("calibrationState", this.deviceDetail.getCalibrationState());
        // Besides the raw calibration string, its value decoded by Util.hex2decimal is sent as a
        // decimal string.
        intent.putExtra("setUpValue", String.valueOf(Util.hex2decimal(this.deviceDetail.getCalibrationState())));
        intent.putExtra("isCelsius", MainActivity.this.isCelsius);
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    protected void setOnListener() {
        this.programImageButton.setOnClickListener(v -> programButtonDidClicked());

        this.vacationImageButton.setOnClickListener(v -> vacationButtonDidClicked());

        this.boostImageButton.setOnClickListener(v -> boostDidClicked());

        this.overrideImageButton.setOnClickListener(v -> overrideButtonDidClicked());

        this.holdImageButton.setOnClickListener(v -> holdButtonDidClicked());

        this.settingImageButton.setOnClickListener(v -> settingButtonDidClicked());
        /***** ImageButton for cancel functions ***/
        this.showBoostImageButton.setOnClickListener(v -> {
            Log.d(TAG, "onclick showBoostImageButton");
            MainActivity.this.sendIntValue = Constants.DEVICE_PROPERTIES_VALUE_0;
            MainActivity.this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_BOOST;
            // This handler ignores the what value 1; only obj, the device, is passed on.
            Message message = MainActivity.this.h_updatedevice_getproperties.obtainMessage(1, MainActivity.this.myApplication.device2);
            MainActivity.this.h_updatedevice_getproperties.sendMessage(message);
        });
        this.showVacationImageButton.setOnClickListener(v -> {
            // Vacation takes a string payload, so it sets sendStringValue, which only the
            // SET_VACATION branch reads.
            MainActivity.this.sendStringValue = "0000000000";
            MainActivity.this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_VACATION;
            Message message = MainActivity.this.h_updatedevice_getproperties.obtainMessage(1, MainActivity
                    .this.myApplication.device2);
            MainActivity.this.h_updatedevice_getproperties.sendMessage(message);
        });
        this.showOverrideImageButton.setOnClickListener(v -> {
            MainActivity.this.sendIntValue = Constants.DEVICE_PROPERTIES_VALUE_0;
            MainActivity.this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_OVERRIDE;
            Message message = MainActivity.this.h_updatedevice_getproperties.obtainMessage(1, MainActivity
                    .this.myApplication.device2);
            MainActivity.this.h_updatedevice_getproperties.sendMessage(message);
        });
        this.showHoldImageButton.setOnClickListener(v -> {
            MainActivity.this.sendIntValue = Constants.DEVICE_PROPERTIES_VALUE_0;
            MainActivity.this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_HOLD;
            Message message = MainActivity.this.h_updatedevice_getproperties.obtainMessage(1, MainActivity
                    .this.myApplication.device2);
            MainActivity.this.h_updatedevice_getproperties.sendMessage(message);
        });
        this.powerImageView.setOnClickListener(v -> {
            // When a vacation is set and power is off, the tap cancels the vacation through its
            // cancel button instead of switching power. Otherwise only the key is set, because the
            // on or off value is chosen from deviceDetail.isSystemPower when the message is
            // handled.
            if (MainActivity.this.vacationIsStarted(MainActivity.this.deviceDetail)) {
                MainActivity.this.showVacationImageButton.performClick();
            } else {
	            MainActivity.this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SYS_POWER;
	            Message message = MainActivity.this.h_updatedevice_getproperties.obtainMessage(1, MainActivity
			            .this.myApplication.device2);
	            MainActivity.this.h_updatedevice_getproperties.sendMessage(message);
            }
        });

        this.backImageButton.setOnClickListener(v -> MainActivity.this.onBackPressed());
        // Tapping the LAN or cloud icon fetches the properties again without showing the spinner.
        this.landOrCloudImagView.setOnClickListener(v -> MainActivity.this.refreshDevice());
    }

    /**
     * Built while the activity is constructed, so its messages run one at a time on that thread's
     * looper. It reads only msg.obj.
     */
    protected Handler h_updatedevice_getproperties = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updatedevice_getproperties((NorsaTraDevice) msg.obj);
        }
    };

    /**
     * Turns obj back into a number through toString and Integer.parseInt, so callers post the
     * period as an Integer. Messages with any other what value are dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MainActivity.HANDLER_PERIOD) {
                handlerPeriod(Integer.parseInt(msg.obj.toString()));
            }
        }
    };

    /**
     * Uses the same test as setVacationStatus: the end offset, joined with part 2 first, differs
     * from "0000".
     */
    private boolean vacationIsSet(DeviceDetail deviceDetail) {
        String vacationEnd = deviceDetail.getVacationEndFromNowHour2() + deviceDetail.getVacationEndFromNowHour1();
        return !vacationEnd.equals("0000");
    }

    /**
     * Check whether a vacation is set and in progress.
     * @param deviceDetail current device detail
     * @return boolean
     */
    protected boolean vacationIsStarted(DeviceDetail deviceDetail) {
        // A vacation that is set counts as in progress only while system power is off. The power
        // click relies on this to cancel the vacation instead of toggling power.
        boolean set = this.vacationIsSet(deviceDetail);
        // if system power is on, vacation is not started.
        if (!set || deviceDetail.isSystemPower()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches device info, name and the two program properties in one call. Success goes to
     * updatedevice_getinfo. Failure is only logged, so a spinner opened in onCreate stays until
     * the 20-second timer in onResume closes it.
     */
    protected void refreshDevice() {
        Log.d(TAG, "refreshDevice");
        FirebaseCrashlytics.getInstance().log("refreshDevice");
        List<String> nameList = Arrays.asList(
                Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO,
                Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME,
                Constants.DEVICE_PROPERTIES_KEY_REQ_PROGRAM,
                Constants.DEVICE_PROPERTIES_KEY_GET_PROGRAM);
        this.currentDevice.fetchProperties(nameList, v -> MainActivity.this.updatedevice_getinfo(), e -> {
            Log.w(TAG, "error: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().log("fetch device error: " + e.getLocalizedMessage());
        });
    }

    /**
     * Covers only the six action buttons; the back, power, LAN and cancel views keep their state.
     */
    protected void setImageDisable() {
        this.programImageButton.setEnabled(false);
        this.vacationImageButton.setEnabled(false);
        this.boostImageButton.setEnabled(false);
        this.overrideImageButton.setEnabled(false);
        this.settingImageButton.setEnabled(false);
        this.holdImageButton.setEnabled(false);
    }

    protected void setImageAvailable() {
        this.programImageButton.setEnabled(true);
        this.vacationImageButton.setEnabled(true);
        this.boostImageButton.setEnabled(true);
        this.overrideImageButton.setEnabled(true);
        this.settingImageButton.setEnabled(true);
        this.holdImageButton.setEnabled(true);
    }

    /**
     * Sets the device clock through SetClockHelper on every call, even when the response is then
     * rejected. The string must be exactly 36 characters. It supplies only the temperature unit
     * and the period; the panels are drawn from currentDevice.getDeviceDetail() inside
     * handleDeviceDetail.
     */
    private void refreshData(String deviceDetailResponse) {
        Log.d(TAG, "refresh data: " + deviceDetailResponse);
        /*****Set current date to local device ****/
        SetClockHelper.Companion.onDatainfoUpdate(this.myApplication.device2);

        if (TextUtils.isEmpty(deviceDetailResponse)) {
            return;
        }

        if (deviceDetailResponse.length() != 36) {
            return;
        }

        this.isCelsius = CommandManager.getTemperatureFormat(deviceDetailResponse);

        // Characters 14 and 15 are read as a decimal number. 0 hides the icon, 1 to 6 are posted
        // to handler, and any other number changes nothing; non-digits there make parseInt throw.
        // Posting delays handlerPeriod to a later turn of the looper. When refreshData runs on
        // that same thread, this is after handleDeviceDetail below has updated deviceDetail.
        int period = Integer.parseInt(deviceDetailResponse.substring(14, 16));
        if (period == 0) {
            this.periodImageView.setVisibility(View.INVISIBLE);
        } else if (period == 1) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 1).sendToTarget();
        } else if (period == 2) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 2).sendToTarget();
        } else if (period == 3) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 3).sendToTarget();
        } else if (period == 4) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 4).sendToTarget();
        } else if (period == 5) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 5).sendToTarget();
        } else if (period == 6) {
            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 6).sendToTarget();
        }

        // A null end temperature means deviceDetail is still the empty object set at construction,
        // so the screen is built once. Later calls copy power, both temperature parts and battery,
        // rebuild, then rebuild a second time if any of those four differs from the copy.
        if (this.deviceDetail.getTempNowEnd() == null) {
            this.handleDeviceDetail();
        } else {
            DeviceDetail backupDevice = new DeviceDetail();
            backupDevice.setSystemPower(this.deviceDetail.isSystemPower());
            backupDevice.setTempNowStart(this.deviceDetail.getTempNowStart());
            backupDevice.setTempNowEnd(this.deviceDetail.getTempNowEnd());
            backupDevice.setBattery(this.deviceDetail.getBattery());
            this.handleDeviceDetail();

            if (!backupDevice.getTempNowStart().equals(this.deviceDetail.getTempNowStart()) ||
                    !backupDevice.getTempNowEnd().equals(this.deviceDetail.getTempNowEnd()) ||
                    backupDevice.getBattery() != this.deviceDetail.getBattery() ||
                    backupDevice.isSystemPower() != this.deviceDetail.isSystemPower()) {
                this.handleDeviceDetail();
            }
        }
    }

    /**
     * Expects a binary string whose first five bits are the hour and whose remaining bits are the
     * minutes, placed on today's date with seconds zeroed. For example, "10010110" gives hour
     * 0b10010 = 18 and minute 0b110 = 6, so 18:06 today. Milliseconds keep their current value.
     */
    private Date getDate(String date) {
        int hour = Integer.valueOf(date.substring(0, 5), 2);
        int min = Integer.valueOf(date.substring(5), 2);

        final Calendar myCal = Calendar.getInstance();
        myCal.set(Calendar.HOUR_OF_DAY, hour);
        myCal.set(Calendar.MINUTE, min);
        myCal.set(Calendar.SECOND, 0);

        return myCal.getTime();
    }

    @Deprecated
    private void acquireWakeLock() {
        if (this.m_wakeLock == null) { // 得到电源管理器对象
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // 新建一个PowerManager.WakeLock对象，注意，第二个参数是LogCat显示的tag.
            this.m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager
                    .ON_AFTER_RELEASE, "PostLocationService");
            if (this.m_wakeLock != null) { // 在请求前，可以调用isHeld()查询当前PowerManager.WakeLock状态
                this.m_wakeLock.acquire(); // 调用acquire()请求, 注意要及时在程序退出之前调用release()做释放，以免耗电
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the spinner 20 seconds after each resume, whatever the fetch or write is doing.
        // The wait runs on a plain background thread.
        new Thread(() -> {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainActivity.this.dismissLoading();
        }).start();
        if (this.currentDevice != null) {
            this.currentDevice.getAylaDevice().startPolling();
        }
        // Each device change the SDK reports reads all cached properties again through
        // updatedevice_getinfo. Device errors and LAN state changes are ignored here.
        this.listener = new AylaDevice.DeviceChangeListener() {
            @Override
            public void deviceChanged(AylaDevice device, Change change) {
                Log.d(TAG, "AylaDevice.DeviceChangeListener::deviceChanged");
                FirebaseCrashlytics.getInstance().log("AylaDevice.DeviceChangeListener::deviceChanged");
                updatedevice_getinfo();
            }

            @Override
            public void deviceError(AylaDevice aylaDevice, AylaError aylaError) {
            }

            @Override
            public void deviceLanStateChanged(AylaDevice aylaDevice, boolean b, AylaError aylaError) {
            }
        };
        if (this.currentDevice != null) {
            this.currentDevice.getAylaDevice().addListener(this.listener);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens DeviceActivity explicitly before finishing instead of returning to the previous
        // screen. It also releases the wake lock if one was taken.
        this.startActivity(new Intent(MainActivity.this, DeviceActivity.class));
        if (m_wakeLock != null) { // 程序退出之前及时做release()
            m_wakeLock.release();
            m_wakeLock = null;
        }
        finish();
    }

    private void updatedevice_getproperties(NorsaTraDevice device) {
        // Dispatches on aylaCallParams. The clock key writes nothing. Boost, override and hold
        // write sendIntValue, and vacation writes sendStringValue. Power writes 0 when
        // deviceDetail says it is on and 1 otherwise. A key matching no branch writes nothing, and
        // every write goes to myApplication.device2.
        if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_CLOCK)) {
            // the clock is not set from this screen
        } else if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_BOOST)) {
            this.sendIntentFlag = MainActivity.SEND_INTENT_FLAG_NONE;
            this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_BOOST, this.sendIntValue);
        } else if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_OVERRIDE)) {
            this.sendIntentFlag = MainActivity.SEND_INTENT_FLAG_NONE;
            this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_OVERRIDE, this.sendIntValue);

        } else if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_VACATION)) {
            this.sendIntentFlag = MainActivity.SEND_INTENT_FLAG_NONE;
            this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_VACATION, this.sendStringValue);
        } else if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_HOLD)) {
            this.sendIntentFlag = MainActivity.SEND_INTENT_FLAG_NONE;
            this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SET_HOLD, this.sendIntValue);
        } else if (this.aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SYS_POWER)) {
            this.sendIntentFlag = MainActivity.SEND_INTENT_FLAG_NONE;
            if (this.deviceDetail.isSystemPower()) {
                this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SYS_POWER, Constants
                        .DEVICE_PROPERTIES_VALUE_0);
            } else {
                this.createDatapointAsync(Constants.DEVICE_PROPERTIES_KEY_SYS_POWER, Constants
                        .DEVICE_PROPERTIES_VALUE_1);
            }
        }
    }

    /**
     * Shows the spinner for the write, and both outcomes close it. A failure also shows an alert
     * with the SDK message passed through ErrorMessageTranslator. Nothing here redraws the screen.
     */
    private void createDatapointAsync(final String callParams, Object value) {
        this.showLoading();
        this.myApplication.device2.setProperty(callParams, value,
                response -> dismissLoading(), error -> {
                        dismissLoading();
                        AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
                });
    }

    /**
     * Only types "01" and "03" open the program editor. For every other type, including "02" and
     * null, the tap does nothing.
     */
    private void showProgramActivity() {
        if ("03".equals(this.deviceDetail.getDeviceType()) || "01".equals(this.deviceDetail.getDeviceType())) {
            Intent intent = new Intent(MainActivity.this, ProgramTypeAActivity.class);
            intent.putExtra("deviceType", this.deviceDetail.getDeviceType());
            intent.putExtra("isCelsius", this.isCelsius);
            this.startActivity(intent);
        }
    }

    private void showVacationActivity() {
        Intent intent = new Intent(MainActivity.this, VacationActivity.class);
        this.startActivity(intent);
    }

    /**
     * Writes one property. On success it advances the program chain by sendIntentFlagForProgram:
     * REQ reads back the request property, GET reads the program property, and any other flag
     * stops. Unlike createDatapointAsync, no spinner is shown; errors only raise the alert.
     */
    private void createDatapointForProgram(String params, Object value) {
        myApplication.device2.setProperty(params, value, response -> {
            if (sendIntentFlagForProgram == SEND_INTENT_FLAG_REQ_PROGRAM) {
                aylaCallParamsForProgram = Constants.DEVICE_PROPERTIES_KEY_REQ_PROGRAM;
                updatedevice_getprograms(myApplication.device2, aylaCallParamsForProgram);
            } else if (sendIntentFlagForProgram == SEND_INTENT_FLAG_GET_PROGRAM) {
                aylaCallParamsForProgram = Constants.DEVICE_PROPERTIES_KEY_GET_PROGRAM;
                updatedevice_getprograms(myApplication.device2, aylaCallParamsForProgram);
            }
        }, error -> {
                AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
        });
    }

    /**
     * Runs one step of the program chain, and only when aylaCallParamsForProgram contains the key
     * passed in. For the request key it sets the flag to GET and writes the read-program command
     * to that key. For the dev-type key it does the same with sendIntValueForProgram. For the
     * program key it parses the value and posts the current period. If the device has no such
     * property, the chain ends.
     */
    private void updatedevice_getprograms(NorsaTraDevice device, String aylaCallParams) {
        AylaProperty<Object> property = device.getProperty(aylaCallParams);
                if (property == null) {
                    return;
                }

                if (aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_REQ_PROGRAM) && this.aylaCallParamsForProgram
                        .contains(aylaCallParams)) {
                    sendIntentFlagForProgram = MainActivity.SEND_INTENT_FLAG_GET_PROGRAM;

                    createDatapointForProgram(aylaCallParams, CommandManager.getWriteCmdIntReadProGram());

                } else if (aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_GET_PROGRAM) &&
                        this.aylaCallParamsForProgram.contains(aylaCallParams)) {
                    // Each slot starts every six characters. The two characters at offsets 2, 8,
                    // 14, 20, and also 26 and 32 for three-slot types, hold a time that goes
                    // through Util.getFormat8String to getDate. Type "03" needs 26 characters and
                    // two slots; types "01" and "02" need 38 characters and three slots.
                    String programData = (String) property.getValue();

                    if (this.mProgress != null && this.mProgress.isShowing()) {
                        this.mProgress.dismiss();
                    }

                    if ("03".equals(this.deviceDetail.getDeviceType()) && programData != null && programData.length() ==
                            26) {
                        Date currentDate = new Date(System.currentTimeMillis());
                        Date period1BeginDate = this.getDate(Util.getFormat8String(programData.substring(2, 4)));
                        Date period1EndDate = this.getDate(Util.getFormat8String(programData.substring(8, 10)));
                        Date period2BeginDate = this.getDate(Util.getFormat8String(programData.substring(14, 16)));
                        Date period2EndDate = this.getDate(Util.getFormat8String(programData.substring(20, 22)));

                        // All comparisons are strict, so a time equal to a boundary, or earlier
                        // than the first start, posts nothing. For example, with slots 06:00–08:00
                        // and 17:00–22:00, 12:00 posts 2, 23:00 posts 4 and 05:00 posts nothing.
                        if (currentDate.getTime() > period1BeginDate.getTime() && currentDate.getTime() < period1EndDate
                                .getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 1).sendToTarget();
                        } else if (currentDate.getTime() > period1EndDate.getTime() && currentDate.getTime() <
                                period2BeginDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 2).sendToTarget();
                        } else if (currentDate.getTime() > period2BeginDate.getTime() && currentDate.getTime() <
                                period2EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 3).sendToTarget();
                        } else if (currentDate.getTime() > period2EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 4).sendToTarget();
                        }
                    } else if ("01".equals(this.deviceDetail.getDeviceType()) && programData != null && programData
                            .length() == 38) {
                        Date currentDate = new Date(System.currentTimeMillis());
                        Date period1BeginDate = this.getDate(Util.getFormat8String(programData.substring(2, 4)));
                        Date period1EndDate = this.getDate(Util.getFormat8String(programData.substring(8, 10)));
                        Date period2BeginDate = this.getDate(Util.getFormat8String(programData.substring(14, 16)));
                        Date period2EndDate = this.getDate(Util.getFormat8String(programData.substring(20, 22)));
                        Date period3BeginDate = this.getDate(Util.getFormat8String(programData.substring(26, 28)));
                        Date period3EndDate = this.getDate(Util.getFormat8String(programData.substring(32, 34)));

                        // Same scheme with a third slot: slots and gaps alternate to give periods
                        // 1 to 6, and any time after the third end is period 6.
                        if (currentDate.getTime() > period1BeginDate.getTime() && currentDate.getTime() < period1EndDate
                                .getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 1).sendToTarget();
                        } else if (currentDate.getTime() > period1EndDate.getTime() && currentDate.getTime() <
                                period2BeginDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 2).sendToTarget();
                        } else if (currentDate.getTime() > period2BeginDate.getTime() && currentDate.getTime() <
                                period2EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 3).sendToTarget();
                        } else if (currentDate.getTime() > period2EndDate.getTime() && currentDate.getTime() <
                                period3BeginDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 4).sendToTarget();
                        } else if (currentDate.getTime() > period3BeginDate.getTime() && currentDate.getTime() <
                                period3EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 5).sendToTarget();
                        } else if (currentDate.getTime() > period3EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 6).sendToTarget();
                        }
                    } else if ("02".equals(this.deviceDetail.getDeviceType()) && programData != null && programData
                            .length() == 38) {
                        Date currentDate = new Date(System.currentTimeMillis());

                        Date period1BeginDate = this.getDate(Util.getFormat8String(programData.substring(2, 4)));
                        Date period1EndDate = this.getDate(Util.getFormat8String(programData.substring(8, 10)));
                        Date period2BeginDate = this.getDate(Util.getFormat8String(programData.substring(14, 16)));
                        Date period2EndDate = this.getDate(Util.getFormat8String(programData.substring(20, 22)));
                        Date period3BeginDate = this.getDate(Util.getFormat8String(programData.substring(26, 28)));
                        Date period3EndDate = this.getDate(Util.getFormat8String(programData.substring(32, 34)));

                        if (currentDate.getTime() > period1BeginDate.getTime() && currentDate.getTime() < period1EndDate
                                .getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 1).sendToTarget();
                        } else if (currentDate.getTime() > period1EndDate.getTime() && currentDate.getTime() <
                                period2BeginDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 2).sendToTarget();
                        } else if (currentDate.getTime() > period2BeginDate.getTime() && currentDate.getTime() <
                                period2EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 3).sendToTarget();
                        } else if (currentDate.getTime() > period2EndDate.getTime() && currentDate.getTime() <
                                period3BeginDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 4).sendToTarget();
                        } else if (currentDate.getTime() > period3BeginDate.getTime() && currentDate.getTime() <
                                period3EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 5).sendToTarget();
                        } else if (currentDate.getTime() > period3EndDate.getTime()) {
                            this.handler.obtainMessage(MainActivity.HANDLER_PERIOD, 6).sendToTarget();
                        }
                    }
                } else if (aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_DEV_TYPE) && this.aylaCallParamsForProgram
                        .contains(aylaCallParams)) {
                    sendIntentFlagForProgram = MainActivity.SEND_INTENT_FLAG_GET_PROGRAM;
                    createDatapointForProgram(aylaCallParams, this.sendIntValueForProgram);
                }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Boost returns a string parsed as an int. Override and hold
        // return int extras, and a value of zero or less, including a missing extra that defaults
        // to 0, sends nothing. Each accepted value is stored and then goes through the same
        // handler path as the cancel buttons.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_BOOST:
                    String boostHours = data.getStringExtra(Constants.MAIN_RESULTS_DATA_KEY);
                    if (!TextUtils.isEmpty(boostHours)) {
                        this.sendIntValue = Integer.parseInt(boostHours);
                        this.showLoading();
                        this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_BOOST;
                        Message message = this.h_updatedevice_getproperties.obtainMessage(1, this.myApplication
                                .device2);
                        this.h_updatedevice_getproperties.sendMessage(message);
                    }
                    break;
                case REQUEST_CODE_OVERRIDE:
                    int overrideDT = data.getIntExtra(Constants.MAIN_RESULTS_DATA_KEY, 0);
                    if (overrideDT > 0) {
                        this.sendIntValue = overrideDT;
                        this.showLoading();
                        this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_OVERRIDE;
                        Message message = this.h_updatedevice_getproperties.obtainMessage(1, this.myApplication
                                .device2);
                        this.h_updatedevice_getproperties.sendMessage(message);
                    }
                    break;
                case REQUEST_CODE_HOLD:
                    int holdDT = data.getIntExtra(Constants.MAIN_RESULTS_DATA_KEY, 0);
                    if (holdDT > 0) {
                        this.sendIntValue = holdDT;
                        this.showLoading();
                        this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_HOLD;
                        Message message = this.h_updatedevice_getproperties.obtainMessage(1, this.myApplication
                                .device2);
                        this.h_updatedevice_getproperties.sendMessage(message);
                    }
                    break;
                case REQUEST_CODE_SETTING:
                    // A missing unit extra falls back to Celsius, and an empty name keeps the
                    // current label. The new unit takes effect the next time handleDeviceDetail
                    // runs.
                    boolean isCelsius = data.getBooleanExtra("isCelsius", true);
                    this.isCelsius = isCelsius;
                    String deviceName = data.getStringExtra("deviceName");
                    if (!TextUtils.isEmpty(deviceName)) {
                        this.deviceNameCustomTextView.setText(deviceName);
                    }
                    if (this.mProgress != null) {
                        this.mProgress.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Walks every cached property and dispatches by name. An empty name shows the default string
     * and leaves importDeviceName as it was. A longer name keeps the full text and shows its first
     * 12 characters plus "...", so a 15-character name appears as 12 characters and "...". A
     * shorter name shows as it is and clears importDeviceName. The spinner is closed at the end.
     */
    private void updatedevice_getinfo() {
        for (AylaProperty<Object> property : this.currentDevice.getProperties()) {
            if (property.getName().equals(Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO)) {
                refreshData((String) property.getValue());
            } else if (property.getName().equals(Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME)) {
                String name = (String) property.getValue();
                if (TextUtils.isEmpty(name)) {
                    name = this.getString(R.string.default_device_name);
                    this.deviceNameCustomTextView.setText(name);
                } else if (name.length() > MAX_DISPLAY_NAME_LENGTH) {
                    // Current Screen Only Display Limited text for UI issue.
                    this.importDeviceName = name;
                    if(name.length() > MAX_DISPLAY_NAME_LENGTH) {
                        name = name.substring(0, MAX_DISPLAY_NAME_LENGTH) + "...";
                    }
                    this.deviceNameCustomTextView.setText(name);
                } else {
                    this.importDeviceName = null;
                    this.deviceNameCustomTextView.setText(name);
                }
            }
        }
        this.dismissLoading();
    }

    @Override
    protected void onPause() {
        // Closes the spinner, then stops polling and removes the same listener that onResume
        // added.
        super.onPause();
        this.dismissLoading();

        if (this.currentDevice == null) {
            return;
        }
        this.currentDevice.getAylaDevice().stopPolling();
        this.currentDevice.getAylaDevice().removeListener(this.listener);
    }

    @Override
    protected void onDestroy() {
        // Ends the LAN session; polling and the listener were already stopped in onPause.
        super.onDestroy();
        if (this.currentDevice != null) {
            this.currentDevice.getAylaDevice().stopLanSession();
        }
    }

    /**
     * Maps a percentage to an icon by upper bounds. Exactly 0 gives the empty icon, 11.9 gives 10,
     * 25 gives 25, 76.5 gives 75 and 100 gives 100. Negative values fall into the first band, and
     * 101 or more returns 0 instead of a drawable.
     */
    private int getBatteryResource(double battery) {
        if (battery == 0.0) {
            return R.drawable.battery0;
        }
        if (battery < 12.0) {
            return R.drawable.battery10;
        } else if (battery < 22.0) {
            return R.drawable.battery20;
        } else if (battery < 27.0) {
            return R.drawable.battery25;
        } else if (battery < 32.0) {
            return R.drawable.battery30;
        } else if (battery < 42.0) {
            return R.drawable.battery40;
        } else if (battery < 52.0) {
            return R.drawable.battery50;
        } else if (battery < 62.0) {
            return R.drawable.battery60;
        } else if (battery < 72.0) {
            return R.drawable.battery70;
        } else if (battery < 77.0) {
            return R.drawable.battery75;
        } else if (battery < 82.0) {
            return R.drawable.battery80;
        } else if (battery < 92.0) {
            return R.drawable.battery90;
        } else if (battery < 101.0) {
            return R.drawable.battery100;
        }
        return 0;
    }

}
