/*
 * Lists the signed-in account's devices in a horizontal list and refreshes that list on a Timer.
 * DeviceManager fetches the devices, and only those whose OEM model appears in the oem_model
 * string are kept. Each fetch rebuilds norsaTraDeviceList on the main thread and can change the
 * polling period according to how many devices are listed. In each row, a tap on the house icon
 * sets the device clock and opens the control screen, while dragging the icon onto the trash image
 * and releasing it asks to unregister the device. The touch listener, TouchEventHandler and fetch
 * callbacks share the list, isUpdate, isInDelete and the adapter's drag fields. mTimer is
 * recreated in onResume and cancelled and nulled in onStop, onDestroy, logout and connectDevice.
 */
package com.norsatra.frontier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.CommandManager;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.ViewHolder;
import com.norsatra.frontier.activity.heatCool.HeatCoolMainActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.DeviceManager;
import com.norsatra.frontier.view.HorizontalListView;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tw.rendalia.norsatra.AlertHelper;
import tw.rendalia.norsatra.SetClockHelper;
import tw.rendalia.norsatra.SetupManager;

/**
 * The lint warning is suppressed because row taps are detected in a raw OnTouchListener rather
 * than through a click listener.
 */
@SuppressLint("ClickableViewAccessibility")
public class DeviceActivity extends Activity {
    /**
     * This is true during the 2000 ms after a first back press, and a second press inside that
     * window finishes the activity.
     */
    boolean doubleClickBack = false;
    public static final String DEFAULT_NAME = "TH-1252";
    protected static String TAG = "DeviceActivity";
    /**
     * When the handler receives this message it always refreshes the count, but it rebuilds the
     * list only while isUpdate is true; msg.what is compared after the Integer is unboxed.
     */
    public static final Integer HANDLER_UPDATE = 2;
    protected static final Integer HANDLER_LONG_PRESS = 4;
    protected static final Integer EXIT_APP_DELAYED_TIME = 2000;
    /**
     * A move counts as a drag once it goes more than 100 px from the touch-down point on either
     * axis.
     */
    protected static final Integer TOUCH_SLOP = 100;
    protected static final Integer LONG_PRESS_TIME = EXIT_APP_DELAYED_TIME;

    /**
     * The first polling run waits this long, and this value is also the base for every polling
     * interval.
     */
    private static final int TIMER_DELAY = 30000;
    /**
     * This field is static, so the value is shared by all instances and kept across activity
     * recreation; each fetch rewrites it from the device count.
     */
    private static int PollingDeviceListIntervalMs = TIMER_DELAY;

    /**
     * It is set while a dragged icon is over the trash area, and on release it decides whether the
     * unregister confirmation is shown.
     */
    public Boolean isInDelete = false;
    /**
     * It is false from touch-down until release or cancel, so HANDLER_UPDATE messages do not
     * rebuild rows in the middle of a gesture.
     */
    protected Boolean isUpdate = true;

    protected TextView countTextView;
    protected ImageView imageviewDeviceListAdd;
    protected View imageLogout;
    protected TextView versionCustomTextView;

    private HorizontalListView chooseDeviceListView;
    private ChooseDeviceListAdapter chooseDeviceListAdapter;
    public SafeProgressDialog mProgress;

    public List<NorsaTraDevice> norsaTraDeviceList = new ArrayList<>();
    public ImageView trashImageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    /**
     * The no-argument Handler constructor binds to the current thread's looper, and the activity
     * is constructed on the main thread, so messages are handled there.
     */
    public Handler handler = new TouchEventHandler(this);
    public Timer mTimer = new Timer();
    private MyApplication myApplication;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(this.getWindow());

        setContentView(R.layout.device);

        FirebaseCrashlytics.getInstance().log("enter DatePickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "DatePickerActivity");

        findViewsById();

        setOnListener();

        // The adapter must exist before getDeviceFromAyla below, because its callback calls
        // updateList.
        setupListView();
        myApplication = (MyApplication)getApplication();
        // If the package lookup fails, the version text keeps its layout default.
        try {
            versionCustomTextView.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fetch callback dismisses this spinner on both success and error.
        showLoading();

        getDeviceFromAyla();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any spinner that is already showing is dismissed before a new one replaces it, so mProgress
     * refers to at most one live dialog from this path.
     */
    private void showLoading() {
        if (null != mProgress) {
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

    /**
     * Flags 0 request only basic package info; a lookup failure is thrown to onCreate, which
     * catches it.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }

    protected void findViewsById() {
        chooseDeviceListView = findViewById(R.id.choose_device_list_view);
        trashImageView = findViewById(R.id.trash_image_view);
        imageLogout = findViewById(R.id.image_logout);
        imageviewDeviceListAdd = findViewById(R.id.imageview_device_list_add);
        versionCustomTextView = findViewById(R.id.version_text_view);
        countTextView = findViewById(R.id.count_text_view);
    }

    protected void setupListView() {
        chooseDeviceListAdapter = new ChooseDeviceListAdapter(this);
        chooseDeviceListView.setAdapter(chooseDeviceListAdapter);
    }

    protected void setOnListener() {
        imageviewDeviceListAdd.setOnClickListener(view -> {
            // When BLE pairing is disabled in resources, the app goes straight to SearchActivity
            // with BLE off; otherwise it offers BLE, AP or help, and DeviceActivityClosure handles
            // the choice.
            if (!getResources().getBoolean(R.bool.enable_ble_pairing)) {
                SetupManager.getInstance().setBLE(false);
                startActivity(new Intent(DeviceActivity.this, SearchActivity.class));
                DeviceActivity.this.finish();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
            builder.setItems(new String[]{getString(R.string.pairing_mode_ble), getString(R.string.pairing_mode_ap), getString(R.string.pairing_mode_selection_help_title)}, new DeviceActivityClosure(DeviceActivity.this));
            builder.show();

        });

        imageLogout.setOnClickListener(view -> new AlertDialog.Builder(DeviceActivity.this)
                .setMessage(getString(R.string.are_you_sure_to_logout))
                .setPositiveButton(R.string.notification_positive_button_text, (di, i) -> {

                    // logout() reads this field, and this is the only place it is assigned, so
                    // logout() can only run after this confirmation.
                    sharedPreferences = getSharedPreferences("use_info", 0);

                    // Polling is stopped before the logout request so that no further fetch fires
                    // while leaving.
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    userLogout();

                })
                .setNegativeButton(R.string.notification_negative_button_text, null)
                .create()
                .show());

        // Tapping the list title acts as a manual refresh.
        TextView textTitle = findViewById(R.id.text_device_list_title);
        textTitle.setOnClickListener(view -> {
            Log.d(TAG, "refresh did clicked");
            FirebaseCrashlytics.getInstance().log("refresh device list did clicked");

            getDeviceFromAyla();
        });
    }

    protected void updateList() {
        chooseDeviceListAdapter.notifyDataSetChanged();
    }

    private void userLogout() {
        Log.d(TAG, "user logout");
        FirebaseCrashlytics.getInstance().log("user logout");

        showLoading();
        // Both the success and error callbacks end in logout(), so the login screen opens even if
        // the server request fails.
        AccountManager.getInstance().logout(this, result -> {
            dismissLoading();
            logout();
        }, error -> {
            dismissLoading();
            logout();
        });
    }

    void logout() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing oauthType in the use_info preferences marks that no login method is stored.
        editor.putString("oauthType","");
        editor.apply();
        Intent intent = new Intent();
        intent.setClass(DeviceActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The position indexes norsaTraDeviceList directly, and List.get throws if the index is out of
     * range.
     */
    protected void connectDevice(int position) {
        Log.d(TAG, "connectDevice: enter");
        MainActivity.isFirstLoading = true;
        NorsaTraDevice norsaTraDevice = norsaTraDeviceList.get(position);
        if (null != norsaTraDevice) {
            // Polling is stopped because this activity finishes once the clock has been set.
            if (null != mTimer) {
                mTimer.cancel();
            }
            mTimer = null;

            showLoading();
            // The chosen device is stored on the application object so the next screen can read
            // it.
            myApplication.device2 = norsaTraDevice;
            // The callback opens the next screen whatever error it receives, and it returns null
            // to meet the Kotlin function type it implements.
            SetClockHelper.Companion.setClock(norsaTraDevice, error -> {
                dismissLoading();
                Log.d(TAG, "connectDevice: dismiss loading");
                // The using_heatcool_activity resource flag picks HeatCoolMainActivity or
                // MainActivity.
                startActivity(getResources().getBoolean(R.bool.using_heatcool_activity) ?
                        new Intent(DeviceActivity.this, HeatCoolMainActivity.class) :
                        new Intent(DeviceActivity.this, MainActivity.class));
                finish();
                return null;
            });
        }
    }

    // -----------------------------------------
    // Handler : update count/UI (for chooseDeviceListView)
    // -----------------------------------------
    static class TouchEventHandler extends Handler {

        DeviceActivity activity;
        TouchEventHandler(DeviceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // This message is sent after a successful unregister, to refresh the count and rows.
            if (msg.what == HANDLER_UPDATE) {
                activity.showCount();

                if (activity.isUpdate) {
                    activity.updateList();
                }
            }
            else if (msg.what == HANDLER_LONG_PRESS) {
                // Once the long press fires, the drag image appears even if the finger has not
                // moved.
                activity.chooseDeviceListAdapter.showDrag();
                Log.v(TAG, "longpress");
            }
        }
    }

    /**
     * It is called from fetch callbacks and the handler on any thread, so the view update is
     * posted with runOnUiThread.
     */
    protected void showCount() {
        Log.d(TAG, "someone call showCount on Thread: " + Thread.currentThread());
        runOnUiThread(() -> {
            if (norsaTraDeviceList.size() > 0) {
                countTextView.setVisibility(View.VISIBLE);
                // For example, with three devices the badge shows "3"; with none it becomes
                // INVISIBLE, which keeps its layout space.
                countTextView.setText(norsaTraDeviceList.size() + "");
            } else {
                countTextView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Any old timer is cancelled before a new one is created, so only one polling schedule runs;
     * the immediate fetch means the first resume after onCreate fetches a second time.
     */
    protected void onResume() {
        super.onResume();
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        timerTask();
        getDeviceFromAyla();
    }

    /**
     * Polling stops while the screen is not visible, and onResume restarts it.
     */
    protected void onStop() {
        super.onStop();
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    @Override
    public void onBackPressed() {

        if (!doubleClickBack) {
            doubleClickBack = true;
            Toast.makeText(DeviceActivity.this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
            // The flag resets after 2000 ms, so two presses further apart than that each show the
            // toast.
            new Handler().postDelayed(() -> doubleClickBack = false, EXIT_APP_DELAYED_TIME);
        } else {
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = null;
        Log.d(TAG, "onDestroy");
        dismissLoading();
    }
    /**
     * It schedules one fetch 3000 ms later on the polling timer, and does nothing when polling has
     * been stopped.
     */
    protected void refreshDataAfter5sec() {
        Log.d(TAG, "refreshDataAfter5sec");
        // mTimer is copied into a local so the null check and the schedule call use the same Timer
        // object.
        Timer timer = mTimer;
        if (null == timer) {
            return;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread; the fetch callback moves the list
                // work to the main thread.
                getDeviceFromAyla();
            }
        };

        timer.schedule(task, 3000);
    }
    /**
     * It is called from onCreate, onResume, the title tap and the Timer threads, so several
     * fetches can be in flight at once.
     */
    public void getDeviceFromAyla() {

        Log.d(TAG, "getDeviceFromAyla");
        FirebaseCrashlytics.getInstance().log("getDeviceFromAyla");

        // Device models are matched as substrings of this resource string, not by equality.
        final String supportOemModel = getString(R.string.oem_model);
        Log.d(TAG, "supportOemModel: " + supportOemModel);
        // The static selection list in SearchActivity is emptied on every fetch.
        SearchActivity.listSelect.clear();

        DeviceManager.getInstance().getDeviceList(list -> {
            dismissLoading();
            // A null list leaves the current rows untouched; the spinner has already been
            // dismissed.
            if (list == null) {
                FirebaseCrashlytics.getInstance().log("device list == null");
                return;
            }

            // The list and the DSN map are cleared and refilled together on the main thread; a
            // repeated DSN adds two list rows but only one map entry.
            runOnUiThread(() -> {
                norsaTraDeviceList.clear();
                myApplication.aylaDeviceMap.clear();
                for (NorsaTraDevice aylaDevice : list) {
                    // LAN mode is turned off for every returned device, including those the model
                    // filter drops.
                    aylaDevice.getAylaDevice().setLanModePermitted(false);
                    Log.d(TAG, "supportOemModel: testing: " + aylaDevice.getOemModel());
                    if (supportOemModel.contains(aylaDevice.getOemModel())) {
                        norsaTraDeviceList.add(aylaDevice);
                        myApplication.aylaDeviceMap.put(aylaDevice.getDsn(), aylaDevice);
                    }
                }
            });
            // This runnable is posted after the rebuild, and the main thread runs them in order,
            // so updateList sees the new list.
            runOnUiThread(() -> {
                updateList();
                // The timer is restarted only if the device count changed the interval and polling
                // is active, and the new schedule again waits TIMER_DELAY before its first run.
                int previousIntervalMs = PollingDeviceListIntervalMs;
                adjustingPollingIntervalByDeviceNumbers();
                if (previousIntervalMs != PollingDeviceListIntervalMs && null != mTimer) {
                    mTimer.cancel();
                    mTimer = new Timer();
                    timerTask();
                }
            });

            // runOnUiThread runs inline on the main thread and queues otherwise, so the count is
            // set after the rebuild in both cases.
            showCount();

        }, error -> {
            dismissLoading();
            FirebaseCrashlytics.getInstance().recordException(error);
        });
    }

    /**
     * Intervals follow the device count: up to 5 gives 10000 ms, 6 to 10 gives 20000, 11 to 20
     * gives 40000 and over 20 gives 60000. For example, 7 devices give (30000/3)*2 = 20000 ms.
     */
    private void adjustingPollingIntervalByDeviceNumbers() {
        if (norsaTraDeviceList.size() <= 5) {
            PollingDeviceListIntervalMs = TIMER_DELAY / 3;
        } else if (norsaTraDeviceList.size() > 5 && norsaTraDeviceList.size() <= 10) {
            PollingDeviceListIntervalMs = (TIMER_DELAY / 3) * 2;
        } else if (norsaTraDeviceList.size() > 10 && norsaTraDeviceList.size() <= 20) {
            PollingDeviceListIntervalMs = (TIMER_DELAY / 3) * 2 * 2;
        } else if (norsaTraDeviceList.size() > 20) {
            PollingDeviceListIntervalMs = TIMER_DELAY * 2;
        }
    }

    /**
     * mTimer must be non-null and not cancelled, or schedule throws, so every caller first assigns
     * a new Timer.
     */
    public void timerTask() {
        // The first run comes after 30000 ms and later runs come every
        // PollingDeviceListIntervalMs, both read when this is called.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDeviceFromAyla();
            }
        }, TIMER_DELAY, PollingDeviceListIntervalMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // The spinner is hidden when the activity pauses, for example when the next screen opens.
        if (null != mProgress && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    // -----------------------------------------
    // Adapter : shows all devices of the account
    // -----------------------------------------
    public class ChooseDeviceListAdapter extends BaseAdapter {
        /**
         * This is an inner class, so the adapter reads the activity's norsaTraDeviceList and
         * handler directly; its drag fields are shared by every row.
         */
        private LayoutInflater layoutInflater = null;

        public ChooseDeviceListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return norsaTraDeviceList.size();
        }

        public NorsaTraDevice getItem(int paramInt) {
            // A position equal to the list size returns null instead of throwing.
            if (paramInt == norsaTraDeviceList.size()) {
                return null;
            }
            else {
                return norsaTraDeviceList.get(paramInt);
            }
        }

        /**
         * The row id is just the position, so ids change when the list is rebuilt.
         */
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is built and every view is looked up on each bind, even when
            // convertView is recycled.
            ViewHolder holder = new ViewHolder();
            View itemView = convertView;

            if (convertView == null) {
                itemView = layoutInflater.inflate(R.layout.choose_device_list_item, null);
            }

            holder.temperatureCustomTextView = itemView.findViewById(R.id.temperature_text_view);
            holder.deviceNameCustomTextView = itemView.findViewById(R.id.device_name_text_view);
            holder.deviceHouseRelativeLayout = itemView.findViewById(R.id.device_house_relative_layout);
            holder.circleRelativeLayout = itemView.findViewById(R.id.circle_relative_layout);
            holder.batteryImageView = itemView.findViewById(R.id.battery_image_view);
            holder.heatImageView = itemView.findViewById(R.id.heat_image_view);

            itemView.setTag(holder);

            final NorsaTraDevice norsaTraDevice = getItem(position);

            String props = Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO;
            // Each row is bound in two passes, first the info property for temperature, heat and
            // online state, then the name property for the label and touch handling.
            UpdateDeviceUI(norsaTraDevice, props, holder, itemView, position);

            props = Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME;
            UpdateDeviceUI(norsaTraDevice, props, holder, itemView, position);

            return itemView;
        }

        private void UpdateDeviceUI(NorsaTraDevice norsaTraDevice, String props, ViewHolder holder, View itemView, int position) {

            Log.d(TAG, "update device ui: " + norsaTraDevice.getDsn() + " prop: "+props);
            // The property is looked up by name on the device's SDK object and may be null.
            AylaProperty aylaProperty = norsaTraDevice.getAylaDevice().getProperty(props);
            String propertyValue = "";

            if (props.equals(Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO)) {

                if (null != aylaProperty && null != aylaProperty.getValue()) {
                    propertyValue = aylaProperty.getValue().toString();
                    Log.d(TAG, "propertyValue: " + propertyValue);

                    // An info value starting with this zero prefix schedules another fetch 3000 ms
                    // later, and every bind of such a row schedules one again.
                    if (propertyValue.startsWith("00000000000000")) {
                        refreshDataAfter5sec();
                    }

                    String temp;
                    if (CommandManager.getTemperatureFormat(propertyValue)) { //output true is Celsius
                        temp = CommandManager.getTemperature(propertyValue) + "\u2103";
                        holder.temperatureCustomTextView.setText(temp);
                    }
                    else {
                        // Fahrenheit drops the fraction, so a temperature of 72.5 is shown as
                        // "72℉", while Celsius keeps its decimals.
                        temp = CommandManager.getTemperature(propertyValue) + "";
                        temp = temp.split("\\.")[0];
                        temp = temp + "\u2109";
                        holder.temperatureCustomTextView.setText(temp);
                    }

                    // The heat icon is shown only when the flag is exactly "1".
                    if (CommandManager.getDeviceIsHeat(propertyValue).equals("1")) { //is heating
                        holder.heatImageView.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.heatImageView.setVisibility(View.INVISIBLE);
                    }

                    // Online devices get the colored house and all other states get the gray one;
                    // the circle is shown either way.
                    if (norsaTraDevice.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
                        holder.deviceHouseRelativeLayout.setBackgroundResource(R.drawable.device_home);
                        holder.circleRelativeLayout.setVisibility(View.VISIBLE);
                        holder.deviceHouseRelativeLayout.setBackgroundResource(R.drawable.device_home);
                    }
                    else {
                        holder.deviceHouseRelativeLayout.setBackgroundResource(R.drawable.device_home_gray);
                        holder.circleRelativeLayout.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // A missing info property or a null value shows the gray house.
                    holder.deviceHouseRelativeLayout.setBackgroundResource(R.drawable.device_home_gray);
                    holder.circleRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
            else if (props.equals(Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME)) {
                // Returning here also skips setting the touch listener, so a row with no name
                // property cannot be opened or dragged.
                if (aylaProperty == null) {
                    return;
                }
                Log.d(TAG, "sys_device_name: " + aylaProperty.getValue());
                // A null value falls back to the default_device_name string.
                propertyValue = aylaProperty.getValue() != null ? aylaProperty.getValue().toString() : getString(R.string.default_device_name);
                FirebaseCrashlytics.getInstance().setCustomKey("device_name_"+norsaTraDevice.getDsn(), propertyValue);
                // The full name is kept before truncation so the unregister dialog shows it whole.
                final String finalPropertyValue1 = propertyValue;
                // Names longer than 20 characters show the first 19 plus "...", so a 25-character
                // name is displayed as 22 characters.
                if (propertyValue.length() > 20) {
                    String subPropertyValue = propertyValue.substring(0, 19);
                    propertyValue = subPropertyValue + "...";
                }
                holder.deviceNameCustomTextView.setText(propertyValue);

                holder.deviceHouseRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int touchAction = motionEvent.getAction();
                        int x = (int) motionEvent.getX();
                        // x is relative to the touched view while y is a raw screen coordinate.
                        int y = (int) motionEvent.getRawY();

                        switch(touchAction) {
                            case MotionEvent.ACTION_DOWN:
                                isUpdate = false;
                                mLastMotionX = x;
                                mLastMotionY = y;
                                // The long press is posted with a 2000 ms delay and is removed on
                                // release or on a move beyond the slop.
                                handler.sendEmptyMessageDelayed(HANDLER_LONG_PRESS, LONG_PRESS_TIME);
                                relativeLayout = itemView.findViewById(R.id.device_house_relative_layout);
                                // The drag image is the gray house scaled to the layout's current
                                // size; createScaledBitmap throws if the layout has not been
                                // measured and has zero width or height.
                                Bitmap b1 = BitmapFactory.decodeResource(getResources(),R.drawable.device_home_gray);
                                Bitmap w1 = Bitmap.createScaledBitmap(b1,relativeLayout.getWidth(),relativeLayout.getHeight(),true);
                                bm = Bitmap.createBitmap(w1);
                                Log.d(TAG, "bitmap: " + bm.getWidth() + " h: " + bm.getHeight());
                                // At this point startDrag only prepares the window parameters; the
                                // overlay is added later by showDrag.
                                startDrag(x, y, relativeLayout,position);
                                break;

                            case MotionEvent.ACTION_UP:
                                actionCancel(norsaTraDevice, position, finalPropertyValue1);
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // The slop is measured from the touch-down point.
                                if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                                    // moved beyond the slop: cancel the pending long press and drag instead
                                    handler.removeMessages(HANDLER_LONG_PRESS);
                                    // The first move beyond the slop adds the overlay, and later
                                    // moves reposition it.
                                    if (dragImageView == null) {
                                        showDrag();
                                    } else {
                                        onDrag(motionEvent, position);
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                actionCancel(norsaTraDevice, position, finalPropertyValue1);
                                break;
                        }
                        // Every event is consumed so that the later MOVE, UP and CANCEL events
                        // keep arriving at this listener.
                        return true;
                    }
                });
            }
        }

        /**
         * It handles both UP and CANCEL, so a cancelled gesture with no drag also opens the
         * device.
         */
        private void actionCancel(NorsaTraDevice norsaTraDevice, int position, String finalPropertyValue1) {
            isUpdate = true;
            // released before the long press fired
            handler.removeMessages(HANDLER_LONG_PRESS);

            // no drag in progress: treat as a tap and open the device
            if (dragImageView == null) {
                // Unless enter_when_offline is "true", an offline device shows a toast and is not
                // opened.
                if (!getString(R.string.enter_when_offline).equals("true")
                        && norsaTraDevice.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Offline) {
                    Toast.makeText(DeviceActivity.this, "Device is offline", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a tap the method goes on to stopDrag and the isInDelete check.
                connectDevice(position);
            }

            // The overlay is removed before any confirmation dialog appears.
            stopDrag();
            if (isInDelete) {
                // confirm unregistering the device
                String message = getResources().getString(R.string.device_unregister_confirm_message);

                if (norsaTraDevice.getDsn() != null) {
                    // The saved full name is inserted into the message's format placeholder.
                    message = String.format(message, finalPropertyValue1);
                    final String finalMessage = message;
                    new AlertDialog.Builder(DeviceActivity.this)
                            .setTitle(R.string.device_unregister_confirm_title)
                            .setMessage(finalMessage)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgress = new SafeProgressDialog(DeviceActivity.this);
                                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgress.setMessage(getResources().getText(R.string.progress_loading));
                                    mProgress.setCancelable(false);
                                    mProgress.show();

                                    // On success, the first list entry with the same DSN is
                                    // removed and HANDLER_UPDATE refreshes the count and rows; on
                                    // error the list is unchanged and an alert is shown.
                                    DeviceManager.getInstance().deleteDevice(norsaTraDevice, result -> {
                                        if (null != mProgress && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        Toast.makeText(DeviceActivity.this, R.string.unregister_success, Toast.LENGTH_SHORT).show();
                                        trashImageView.setBackgroundResource(R.drawable.trash_close);
                                        for (int i = 0; i < norsaTraDeviceList.size(); i++) {
                                            if (norsaTraDevice.getDsn().equals(norsaTraDeviceList.get(i).getDsn())) {
                                                norsaTraDeviceList.remove(i);
                                                break;
                                            }
                                        }
                                        isInDelete = false;
                                        handler.sendEmptyMessage(HANDLER_UPDATE);
                                    }, error -> {
                                        if (null != mProgress && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        trashImageView.setBackgroundResource(R.drawable.trash_close);
                                        isInDelete = false;
                                        AlertHelper.showErrorAlert(DeviceActivity.this, getString(R.string.unregister_fail));
                                    });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling closes the trash and clears delete mode without
                                    // any request.
                                    trashImageView.setBackgroundResource(R.drawable.trash_close);
                                    isInDelete = false;
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // A device with a null DSN gets no dialog; delete mode is simply reset.
                    trashImageView.setBackgroundResource(R.drawable.trash_close);
                    isInDelete = false;
                }
            }

        }

        /**
         * These fields live on the single adapter, so only one drag can be tracked at a time.
         */
        private int mLastMotionX, mLastMotionY;
        private int dragWidth, dragHeight;
        private ImageView dragImageView;
        private RelativeLayout relativeLayout;
        private Bitmap bm;

        /**
         * This relies on startDrag and ACTION_DOWN having set windowParams and bm, and the new
         * ImageView becomes the overlay that stopDrag later removes.
         */
        public void showDrag() {
            ImageView imageView = new ImageView(DeviceActivity.this);
            imageView.setImageBitmap(bm);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(imageView, windowParams);
            dragImageView = imageView;
        }

        private void onDrag(MotionEvent event, int position) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            windowParams.alpha = 0.8f;
            windowParams.gravity = Gravity.TOP | Gravity.START;
            // x is relative to the row, so the row offset is added. For example, with width 200,
            // position 2 and x 100: 100 − 100 + 60 + 400 = 460.
            windowParams.x = x - dragWidth / 2 + 60 + (position * dragWidth);
            windowParams.y = y + 60;
            windowManager.updateViewLayout(dragImageView, windowParams);


            // Each move updates delete mode and the trash icon, so moving off the trash cancels
            // delete mode again.
            if (isEventWithinView(event, trashImageView)) {
                isInDelete = true;
                trashImageView.setBackgroundResource(R.drawable.trash_open);
            } else {
                isInDelete = false;
                trashImageView.setBackgroundResource(R.drawable.trash_close);
            }

        }

        /**
         * The hit box is the trash view widened 300 px to the left and 200 px to the right, and
         * extended 200 px below it, and is tested against the raw screen position of the touch.
         */
        private boolean isEventWithinView(MotionEvent e, View view) {
            Rect rect =new Rect();
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0] -300;
            int right = left + view.getWidth() + 500;
            int top = location[1];
            int bottom = top + view.getHeight() + 200;
            rect.set(left,top,right,bottom);
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            return rect.contains(x, y);
        }

        /**
         * Any existing overlay is removed first, so dragImageView is null here and the parameters
         * are always recomputed. For example, raw y 800 with height 150 gives 800 − 150 + 60 =
         * 710.
         */
        public void startDrag(int x, int y, RelativeLayout layout, int position) {
            stopDrag();
            if (dragImageView == null) {
                dragWidth = layout.getWidth();
                dragHeight = layout.getHeight();
                windowParams = new WindowManager.LayoutParams();
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                windowParams.x = x - (dragWidth / 2) + 60 + (position * dragWidth);
                windowParams.y = (y - dragHeight) + 60;
                windowParams.alpha = 0.8f;
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * It does nothing when no overlay is showing, so both touch-down and release can call it.
         */
        public void stopDrag() {
            if (dragImageView != null) {
                windowManager.removeView(dragImageView);
                dragImageView = null;
            }
        }

        /**
         * This removes the entry by index from SearchActivity's static list, not from
         * norsaTraDeviceList.
         */
        public void removeDevice(int position) {
            SearchActivity.listSelect.remove(position);
        }

        @Deprecated
        private int getBatteryResource(double temp) {
            if (temp == 0) {
                return R.drawable.battery0;
            } else if (temp < 12) {
                return R.drawable.battery10;
            } else if (temp < 22) {
                return R.drawable.battery20;
            } else if (temp < 27) {
                return R.drawable.battery25;
            } else if (temp < 32) {
                return R.drawable.battery30;
            } else if (temp < 42) {
                return R.drawable.battery40;
            } else if (temp < 52) {
                return R.drawable.battery50;
            } else if (temp < 62) {
                return R.drawable.battery60;
            } else if (temp < 72) {
                return R.drawable.battery70;
            } else if (temp < 77) {
                return R.drawable.battery75;
            } else if (temp < 82) {
                return R.drawable.battery80;
            } else if (temp < 92) {
                return R.drawable.battery90;
            } else if (temp < 101) {
                return R.drawable.battery100;
            }
            return 0;
        }
    }
}
