/*
 * Lets the user choose a vacation start and end hour and turns them into a hex command written to
 * the application's current device. onCreate binds the views and wires the listeners, and both
 * date texts start at the current hour. The date buttons open DatePickerActivity, and
 * onActivityResult writes the chosen time back into the matching text view. Confirm parses both
 * texts, encodes a mode byte and two hour offsets into sendValue, shows a spinner and posts the
 * device to a Handler. updatedevice_getproperties then writes the vacation property and, on
 * success, a second request property, using the aylaCallParams field to pick the step.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tw.rendalia.norsatra.AlertHelper;

public class VacationActivity extends Activity {

    protected String TAG = "VacationActivity";
    private ImageView startDateImageButton;
    private ImageView endDateImageButton;

    protected TextView startDateTextView;
    protected TextView endDateTextView;
    private RadioButton antifreezeRadioButton;
    private RadioButton powerRadioButton;
    private View confirmImageButton;
    private View cancelImageButton;
    private MyApplication myApplication;
    private String sendValue;


    private SafeProgressDialog mProgress;
    private String aylaCallParams = "";
    /**
     * Built with no Looper argument while the activity is constructed, so messages run on that
     * thread. It reads the aylaCallParams field when the message is handled, so the field must be
     * set before the message is sent.
     */
    private   Handler h_updatedevice_getproerties = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updatedevice_getproperties((NorsaTraDevice) msg.obj, aylaCallParams);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(this.getWindow());
        this.setContentView(R.layout.vacation);
        FirebaseCrashlytics.getInstance().log("enter VacationActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "VacationActivity");
        myApplication = (MyApplication) getApplication();
        // Without device2 no views are looked up and no listeners are set, so the confirm path
        // that sends to device2 cannot start.
        if(myApplication.device2 == null){
            return;
        }
        findViewsById();
        setOnListener();
        setDefaultDay();
    }

    /**
     * Both texts get the same current hour, so pressing confirm before picking anything fails the
     * check that the end is after the start.
     */
    protected void setDefaultDay() {
        final Calendar calendar = Calendar.getInstance();
        String startDateStr = formatCalenderToString(calendar);
        startDateTextView.setText(startDateStr);
        String endDateStr = formatCalenderToString(calendar);
        endDateTextView.setText(endDateStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both texts unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Calendar date = (Calendar) data.getSerializableExtra("date");
        if (date == null) return;

        // Clamps to the top of the current hour: at 10:25 a picked 09:00 or 10:00 both become
        // 10:00, so neither text can show an hour in the past.
        Calendar nowDate = Calendar.getInstance();
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);

        if (nowDate.getTimeInMillis() >= date.getTimeInMillis()) {
            date = nowDate;
        }
        // The request code is the date-type value passed to goDatePickerActivity, which tells the
        // result which text view to fill.
        if (requestCode == Constants.INTENT_DATE_TYPE_START.intValue()) {
            startDateTextView.setText(formatCalenderToString(date));
        } else if (requestCode == Constants.INTENT_DATE_TYPE_END.intValue()) {
            endDateTextView.setText(formatCalenderToString(date));
        }

    }

    /**
     * Day-first text with a 24-hour hour; the minutes are always written as ":00".
     */
    protected String getStringDate(Calendar c) {
        return (c.get(Calendar.DATE)) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":00";
    }

    /**
     * Month-first text with the hour run through Util.get12hTimeFrom24h. getDate parses this text
     * back with its own pattern, so the two formats must stay in step.
     */
    protected String formatCalenderToString(Calendar c) {
        return (c.get(Calendar.MONTH) + 1) + "/" + (c.get(Calendar.DATE)) + "/" + c.get(Calendar.YEAR) + " " + Util.get12hTimeFrom24h(c.get(Calendar.HOUR_OF_DAY) + ":00");
    }

    private void findViewsById() {
        cancelImageButton = findViewById(R.id.cancel_image_button);
        confirmImageButton = findViewById(R.id.confirm_image_button);
        startDateImageButton = findViewById(R.id.start_date_image_button);
        endDateImageButton = findViewById(R.id.end_date_image_button);

        startDateTextView = findViewById(R.id.start_date_text_view);
        endDateTextView = findViewById(R.id.end_date_text_view);

        antifreezeRadioButton = findViewById(R.id.antifreeze_radio_button);
        powerRadioButton = findViewById(R.id.power_radio_button);
    }

    private void setOnListener() {
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen times are kept only as text, so they are parsed back here rather than
                // read from Calendar fields.
                Date startDate = getDate(startDateTextView.getText().toString());
                Date endDate = getDate(endDateTextView.getText().toString());

                long tt = startDate.getTime();
                long et = endDate.getTime();
                // An end equal to or earlier than the start is rejected before any device call or
                // spinner.
                if (et <= tt) {
                    AlertHelper.showErrorAlert(VacationActivity.this, getString(R.string.vacation_start_date_must_before_end_time));
                    return;
                }

                // Offsets are measured from the top of the current hour, the same base
                // onActivityResult clamps to.
                Calendar nowDate = Calendar.getInstance();
                nowDate.set(Calendar.MINUTE, 0);
                nowDate.set(Calendar.SECOND, 0);
                nowDate.set(Calendar.MILLISECOND, 0);
                long nd = nowDate.getTimeInMillis();

                boolean antifreeze = antifreezeRadioButton.isChecked();
                boolean powerState = powerRadioButton.isChecked();
                String command;
                // Only "power checked, antifreeze unchecked" gives mode "00"; every other
                // combination, including neither or both checked, gives "01".
                if (antifreeze && !powerState) {
                    command = "01";
                } else if (!antifreeze && powerState) {
                    command = "00";
                } else {
                    command = "01";
                }
                // Math.abs turns a start before the base into a positive distance; getHour then
                // truncates to whole hours.
                long st = tt - nd;
                int sdhour = getHour(Math.abs(st));
                String stt = Integer.toHexString(sdhour);
                // Left-pads the hex hour count to four digits, which expects the count to fit in
                // four hex digits (at most 65535 hours).
                stt = "0000".substring(0, 4 - stt.length()) + stt;

                long et1 = et - nd;
                String edt = Integer.toHexString(getHour(Math.abs(et1)));
                Log.d(TAG, "endStr:" + edt + "edhour:" + getHour(Math.abs(et1)) + " Math:" + Math.abs(et1));
                edt = "0000".substring(0, 4 - edt.length()) + edt;

                // Worked example: start 5 h and end 30 h after the base give "0005" and "001e",
                // swapped to "0500" and "1e00". With antifreeze checked the command is "010500" +
                // "1e00" = "0105001e00".
                command += getTimeCommand(stt);
                command += getTimeCommand(edt);
                Log.d(TAG, "stt:" + stt + "edt:" + edt + " command:" + command);
                sendValue = command;
                mProgress = new SafeProgressDialog(VacationActivity.this);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(getResources().getText(R.string.load));
                mProgress.setCancelable(false);
                mProgress.show();
                // Set before sending because the handler passes this field on, and
                // updatedevice_getproperties acts only when the field matches the vacation key.
                aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_SET_VACATION;
                Message message = h_updatedevice_getproerties.obtainMessage(1, myApplication.device2);
                h_updatedevice_getproerties.sendMessage(message);
            }
        });

        startDateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDatePickerActivity(Constants.INTENT_DATE_TYPE_START);
            }
        });
        endDateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDatePickerActivity(Constants.INTENT_DATE_TYPE_END);
            }
        });

        // Clicking either option unchecks the other, so at most one stays checked after a click.
        antifreezeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerRadioButton.setChecked(false);
            }
        });
        powerRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antifreezeRadioButton.setChecked(false);
            }
        });
    }

    // Swaps the two bytes of a 4-digit hex string (low byte first)
    private String getTimeCommand(String str) {
        // Expects exactly four characters, as the padding in the confirm handler produces; "001e"
        // becomes "1e00".
        char c[] = str.toCharArray();
        return String.valueOf(c[2]) + String.valueOf(c[3]) + String.valueOf(c[0]) + String.valueOf(c[1]);
    }

    /**
     * Integer division drops partial hours: 5 h 59 min gives 5.
     */
    private int getHour(long timecount) {
        timecount = timecount / 1000 / 60 / 60;
        return (int) timecount;
    }

    /**
     * Locale.US keeps the AM/PM marker parsing independent of the device language. A text that
     * does not match the pattern yields null.
     */
    protected Date getDate(String tt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy a hh:mm", Locale.US);
        try {
            return simpleDateFormat.parse(tt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The date-type value doubles as the request code that onActivityResult checks.
     */
    protected void goDatePickerActivity(int intentDateType) {
        Log.d(TAG, "goDatePickerActivity: " + intentDateType);
        Intent intent = new Intent(this, DatePickerActivity.class);
        startActivityForResult(intent, intentDateType);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs as a two-step chain: writing the vacation property to sendValue, then, on success,
     * writing the device-info request property. An argument matching neither key does nothing.
     */
    private void updatedevice_getproperties(NorsaTraDevice device, String aylaCallParams) {
        final Map<String, Object> getreqMap = new HashMap<>();
        // Both the argument and the shared field must name the vacation key, so this step runs
        // only after confirm has set the field.
        if (aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_SET_VACATION) && this.aylaCallParams.contains(aylaCallParams)) {
            device.setProperty(aylaCallParams, sendValue, datapoint -> {

                getreqMap.put("names", Constants.DEVICE_PROPERTIES_KEY_REQ_DEVICE_INFO);
                // The field is switched before the recursive call so the second branch's check on
                // the field passes.
                this.aylaCallParams = Constants.DEVICE_PROPERTIES_KEY_REQ_DEVICE_INFO;
                updatedevice_getproperties(myApplication.device2, this.aylaCallParams);
            }, error -> {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                AlertHelper.showErrorAlert(VacationActivity.this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
            });
        } else if (aylaCallParams.equals(Constants.DEVICE_PROPERTIES_KEY_REQ_DEVICE_INFO) && this.aylaCallParams.contains(aylaCallParams)) {
            // This write sends DEVICE_PROPERTIES_VALUE_1; on success or failure the spinner is
            // dismissed and the screen finishes, and on failure the error alert is also shown.
            int propvalue = Constants.DEVICE_PROPERTIES_VALUE_1;
            device.setProperty(aylaCallParams, propvalue, datapoint -> {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                finish();
            }, error -> {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                finish();
                AlertHelper.showErrorAlert(VacationActivity.this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the spinner when the activity leaves the foreground, whichever device step is
        // still pending.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
