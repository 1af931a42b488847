/*
 * Lets the user adjust one target temperature, which starts from the launching intent's extras,
 * and returns the result to the caller as an integer command. onCreate chooses the Celsius or
 * Fahrenheit limits and step from the isCelsius extra. It then binds views, listeners and the
 * starting value in that order, because setDefaultTemp writes to views that findViewsById must
 * find first. Plus and minus change defaultTemp by one step per tap, or repeatedly from a
 * background thread while a long press lasts; those threads message the handler so the display is
 * redrawn on the main thread. Confirm encodes the value through getTempCommand and finishes with
 * RESULT_OK, while cancel and back finish with RESULT_CANCELED.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

public class OverrideActivity extends Activity {

    /**
     * These initial values are the Celsius settings; onCreate assigns all three again from the
     * isCelsius extra before any listener can read them.
     */
    private double MAX_TEMP = 35;
    private double MIN_TEMP = 5;
    private double TEMP_ADD = 0.5;
    /**
     * The UI thread and the auto-repeat threads both write this, hence volatile. Its toString form
     * is split on the dot throughout, which works because steps of 0.5 or 1 keep values such as
     * 22.5 or 72.0 exact.
     */
    private volatile double defaultTemp;
    private String celsius = "℃";
    protected boolean isCelsius = true;
    /**
     * Delay in milliseconds between auto-repeat steps, so a long press moves roughly ten steps per
     * second.
     */
    private static Integer ADD_SLEEP_TIME = 100;

    /**
     * A long click sets these flags. Lifting the finger, a cancelled touch or reaching the limit
     * clears them, and the worker thread tests its flag before each step.
     */
    private volatile boolean isAutoAdd;
    private volatile boolean isAutoMinus;

    protected View cancelImageButton;
    protected View confirmImageButton;
    protected ImageView plusImageButton;
    protected ImageView minusImageButton;
    protected TextView defaultStartTempCustomTextView;
    protected TextView defaultEndTempCustomTextView;
    protected TextView startTempCustomTextView;
    protected TextView endTempCustomTextView;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The repeat threads send it empty messages, and handleMessage then redraws the
     * TextViews on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showTemp();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(this.getWindow());
        setContentView(R.layout.override);
        FirebaseCrashlytics.getInstance().log("enter OverrideActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "OverrideActivity");

        isCelsius = getIntent().getBooleanExtra("isCelsius", true);
        // Each branch sets the unit symbol, both limits and the step together, so a mix of units
        // is never left in place.
        if (!isCelsius) {
            celsius = "℉";
            MAX_TEMP = 95;
            MIN_TEMP = 40;
            TEMP_ADD = 1;
        }else {
            celsius = "℃";
            MAX_TEMP = 35;
            MIN_TEMP = 5;
            TEMP_ADD = 0.5;
        }

        // Views must be bound before listeners are attached and before setDefaultTemp writes text
        // into them.
        findViewsById();
        setOnListener();
        setDefaultTemp();
    }

    protected void setDefaultTemp() {
        // Joins the two string extras as integer and fraction parts, so startTemp "22" and endTemp
        // "5" give 22.5. If either extra is missing, the text "null" is concatenated and
        // Double.valueOf throws a NumberFormatException.
        defaultTemp = Double.valueOf(getIntent().getStringExtra("startTemp") + "." + getIntent().getStringExtra("endTemp"));
        String[] strings = (defaultTemp + "").split("\\.");
        String start = strings[0];
        // Splitting the parsed double again normalises the text, so 22.5 shows as "22" and ".5℃".
        // In Fahrenheit the fraction is dropped from the display and only "℉" follows the integer.
        String end = isCelsius ? "." + strings[1] + celsius : celsius;

        startTempCustomTextView.setText(start);
        endTempCustomTextView.setText(end);
        // The default pair keeps the starting value on screen while the adjustable pair changes.
        defaultStartTempCustomTextView.setText(start);
        defaultEndTempCustomTextView.setText(end);
    }

    private void findViewsById() {
        cancelImageButton = findViewById(R.id.cancel_image_button);
        confirmImageButton = findViewById(R.id.confirm_image_button);
        plusImageButton = findViewById(R.id.plus_image_button);
        minusImageButton = findViewById(R.id.minus_image_button);
        startTempCustomTextView = findViewById(R.id.start_temperature_text_view);
        endTempCustomTextView = findViewById(R.id.end_temperature_text_view);
        defaultStartTempCustomTextView = findViewById(R.id.default_start_temperature_text_view);
        defaultEndTempCustomTextView = findViewById(R.id.default_end_temperature_text_view);
    }

    protected void setOnListener() {
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        confirmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current value, so 22.5 splits into 22 and 5. getTempCommand turns those
                // into a hex string, which is then parsed in base 16 into the int result extra.
                String[] str =  (defaultTemp + "").split("\\.");
                String firstTemp = str[0];
                String secondTemp = str[1];
                String positionCmd = getTempCommand(Integer.parseInt(firstTemp), Integer.parseInt(secondTemp));
                Intent intent = new Intent();
                intent.putExtra(Constants.MAIN_RESULTS_DATA_KEY, Integer.parseInt(positionCmd, 16));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        plusImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the step, so starting from a value on the step grid
                // the highest value reached is MAX_TEMP itself: 34.5 + 0.5 = 35.
                if (defaultTemp < MAX_TEMP) {
                    defaultTemp += TEMP_ADD;
                    showTemp();
                }
            }
        });
        // Returns false so click and long-click detection still receive the event. Lifting or
        // cancelling the touch only clears the flag, and the repeat thread sees the change at its
        // next loop test.
        plusImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isAutoAdd) {
                        isAutoAdd = false;
                    }
                }
                return false;
            }
        });
        // Returning true consumes the long press, so no extra single-click step follows when the
        // finger lifts.
        plusImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isAutoAdd = true;
                autoAdd();
                return true;
            }
        });
        minusImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the plus check: 5.5 − 0.5 reaches exactly 5, and no step is taken below
                // MIN_TEMP.
                if (defaultTemp > MIN_TEMP) {
                    defaultTemp -= TEMP_ADD;
                    showTemp();
                }
            }
        });
        minusImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isAutoMinus) {
                        isAutoMinus = false;
                    }
                }
                return false;
            }
        });
        minusImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isAutoMinus = true;
                autoMinus();
                return true;
            }
        });

    }

    /**
     * Each long press starts a new thread. It adds one step, posts a redraw and sleeps
     * ADD_SLEEP_TIME ms, repeating until the flag is cleared or MAX_TEMP is reached; in the second
     * case the thread clears the flag itself.
     */
    private void autoAdd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAutoAdd) {
                    if (defaultTemp < MAX_TEMP) {
                        defaultTemp += TEMP_ADD;
                        handler.sendEmptyMessage(0);
                        try {
                            Thread.sleep(ADD_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isAutoAdd = false;
                        break;
                    }
                }
            }
        }).start();
    }

    // Two hex bytes: integer part followed by decimal part
    private static String getTempCommand(int firstTemp, int secondTemp) {
        // Each part goes through Util.decimal2hex. Any result whose length is not 2 is passed
        // through Util.getFormat2String before the two are joined, integer part first.
        String hexFirstTemp = Util.decimal2hex(firstTemp);
        String hexSecondTemp = Util.decimal2hex(secondTemp);
        hexFirstTemp = (hexFirstTemp.length() != 2 ? Util.getFormat2String(hexFirstTemp) : hexFirstTemp);
        hexSecondTemp = (hexSecondTemp.length() != 2 ? Util.getFormat2String(hexSecondTemp) : hexSecondTemp);
        return hexFirstTemp + hexSecondTemp;
    }

    /**
     * Works like autoAdd, but the limit test comes first: at or below MIN_TEMP the thread clears
     * the flag and exits without stepping.
     */
    private void autoMinus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAutoMinus) {
                    if (defaultTemp <= MIN_TEMP) {
                        isAutoMinus = false;
                        break;
                    } else {
                        defaultTemp -= TEMP_ADD;
                        handler.sendEmptyMessage(0);
                        try {
                            Thread.sleep(ADD_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Runs on the main thread, called either directly from the click listeners or from the
     * handler. In Fahrenheit only the unit follows the integer part.
     */
    protected void showTemp() {
        String[] str =  (defaultTemp + "").split("\\.");
        String firstTemp = str[0];
        String secondTemp = str[1];
        startTempCustomTextView.setText(firstTemp);
        if (isCelsius) {
            endTempCustomTextView.setText("." + secondTemp + celsius);
        } else {
            endTempCustomTextView.setText(celsius);
        }
    }

    /**
     * The cancel button and the system back key both end here, returning RESULT_CANCELED with an
     * empty intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
