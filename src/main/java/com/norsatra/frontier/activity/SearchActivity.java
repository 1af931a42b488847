/*
 * Finds devices to set up and lets the user pick one, scanning over BLE or by listing device Wi-Fi
 * access points depending on SetupManager's mode. onResume checks the Bluetooth and location
 * permissions and, only when all are granted, posts a delayed message to ScanDeviceHandler. That
 * message runs scanDevice, then startSetup, then one of the two scan methods, whose callback
 * refills scanResults, updates the count badge and refreshes the adapter. Tapping an item leads to
 * DeviceAPSettingActivity. The loadingAlert field holds the one progress dialog shared by both
 * scan paths and by item taps.
 */
package com.norsatra.frontier.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.ViewHolder;
import com.norsatra.frontier.moudle.Device;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.CustomTextView;
import com.norsatra.frontier.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import tw.rendalia.norsatra.AlertHelper;
import tw.rendalia.norsatra.AylaBLEWifiSetupManager;
import tw.rendalia.norsatra.SetupManager;

public class SearchActivity extends FragmentActivity {
    protected static final String TAG = "SearchActivity";

    /**
     * Request code sent with every location permission request on this screen.
     */
    protected static final int REQUEST_LOCATION = 0;
    /**
     * Identifies the pending scan message, so onResume can avoid queuing a second one and onStop
     * can remove it.
     */
    private static final int MSG_SCAN_DEVICES = 0;

    /**
     * Backing list read directly by DeviceListAdapter; both scan paths clear and refill it, and
     * any change must be followed by updateList so the list view redraws.
     */
    protected List<HasDisplayName> scanResults = new ArrayList<>();
    public static List<Device> listSelect = new ArrayList<>();
    
    protected DeviceListAdapter deviceListAdapter;
    protected HorizontalListView deviceListView;
    protected View backImageButton;
    protected TextView countTextView;

    /**
     * Created in a field initializer, so its messages run on the main thread; it reaches the
     * activity only through a weak reference.
     */
    private final Handler scanDeviceHandler = new ScanDeviceHandler(this);

    static int lastSetupStep;

    /**
     * Holds the progress dialog now showing, or null when none is shown, so at most one dialog
     * exists at a time.
     */
    AlertDialog loadingAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);

        Util.displayStatusBar(getWindow());

        setContentView(R.layout.search);

        FirebaseCrashlytics.getInstance().log("enter SearchActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "SearchActivity");

        // Order matters: setupListView and setOnListener use the views that findViewsById looks
        // up, and would hit null fields if run first.
        findViewsById();
        setupListView();
        setOnListener();
    }

    private void scanDevice() {
        // On very old platform levels this loads the AsyncTask class on the current thread before
        // scanning starts; a load failure is only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        startSetup();
    }

    public void startSetup() {
        // Any exception from starting either scan is printed and swallowed, so no retry happens
        // until the next scan message.
        try {
            if (SetupManager.getInstance().isBLE()) {
                mdaReturnHostScanForNewDevicesBLE();
            } else {
                mdaReturnHostScanForNewDevicesWifi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mdaReturnHostScanForNewDevicesBLE() {
        Log.d(TAG, "mdaReturnHostScanForNewDevicesBLE");

        scanResults.clear();

        // A one-element array lets the TimerTask and its posted runnable change the count, since
        // lambdas and inner classes can only capture effectively final locals.
        int [] counter = {0};
        showLoading("Searching: " + counter[0] + " / 5");

        // Update the progress text once a second while the BLE scan runs
        Timer timer = new Timer();
        // The first tick comes after 100 ms, then one every second; the Timer runs on its own
        // thread, so the text change is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    updateLoading("Searching: " + counter[0] + " / " + 5);
                });
                counter[0]++;
            }
        }, 100, 1000);

        try {
        // The literal 5 passed here is the same figure shown as the total in the progress text.
        AylaBLEWifiSetupManager.getInstance().scanDevices(getApplicationContext(),
                5,
                (scanResults, error) -> {
                    // Stopping the timer first ends the ticks; any tick already posted after
                    // dismissLoading finds loadingAlert null and does nothing.
                    timer.cancel();
                    dismissLoading();
                    if (error != null) {
                        AlertHelper.showErrorAlert(SearchActivity.this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
                    } else {
                        Log.d(TAG, "scanForDeviceAccessPoints return: " + (scanResults == null ? 0 : scanResults.size()));

                        // The parameter shadows the field, so this.scanResults is needed to reach
                        // the activity's list. On the error branch the list stays as cleared at
                        // the start, and the count and adapter are not refreshed.
                        this.scanResults.clear();
                        if (scanResults != null) {
                            this.scanResults.addAll(scanResults);
                        }
                        showCount(this.scanResults);
                        updateList();
                    }
                    return Unit.INSTANCE;
                });
        } catch (Exception e) {
            timer.cancel();
            dismissLoading();
            throw e;
        }
    }

    private void mdaReturnHostScanForNewDevicesWifi() {
        Log.d(TAG, "mdaReturnHostScanForNewDevicesWifi");

        scanResults.clear();
        showLoading();
        // Unlike the BLE path, error and results are not exclusive here: after the error alert,
        // any results returned are still listed and counted.
        SetupManager.getInstance().scanForDeviceAccessPoints(this, (scanResults, error) -> {
            Log.d(TAG, "scanForDeviceAccessPoints return");
            dismissLoading();

            this.scanResults.clear();

            if (error != null) {
                AlertHelper.showErrorAlert(SearchActivity.this, ErrorMessageTranslator.translate(error.getLocalizedMessage()));
            }
            if (scanResults != null) {
                this.scanResults.addAll(scanResults);
            }
            showCount(this.scanResults);

            updateList();
            return Unit.INSTANCE;
        });
    }

    protected void updateList() {
        deviceListAdapter.notifyDataSetChanged();
    }

    protected void findViewsById() {
        deviceListView = findViewById(R.id.device_list_view);
        backImageButton = findViewById(R.id.back_image_button);
        countTextView = findViewById(R.id.count_text_view);
    }

    protected void setOnListener() {
        backImageButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    protected void setupListView() {
        deviceListAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceListAdapter);
        // At creation scanResults is still empty, so this hides the count badge until a scan
        // returns.
        showCount(this.scanResults);
    }

    /**
     * Three results show the badge with "3", formatted in Locale.US so the digits stay ASCII. An
     * empty list sets INVISIBLE, which hides the badge but keeps its layout space.
     */
    private void showCount(List<?> scanResults) {
        if (scanResults.size() > 0) {
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText(String.format(Locale.US, "%d", scanResults.size()));
        } else if (scanResults.size() == 0) {
            countTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the task stack: it always starts DeviceActivity and finishes this
        // screen. The back button and the "NO" rationale button both route through here.
        Intent intent = new Intent(SearchActivity.this, DeviceActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so each resume with all permissions granted
        // starts a new scan. A missing Bluetooth permission only logs and returns, with no request
        // and no scan.
        int hasBLEAdminPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_ADMIN);
        if (hasBLEAdminPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "BLUETOOTH_ADMIN permission error");
            return;
        }

        int hasBLEPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH);
        if (hasBLEPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "BLUETOOTH permission error");
            return;
        }

        int hasLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location no scan is queued; a permission request is made instead.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no location permission");
            FirebaseCrashlytics.getInstance().log("no location permission");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "SDK >= M");

                // When the platform says a rationale is due, a dialog explains the need first;
                // "OK" requests fine and coarse location, and "NO" leaves the screen.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    new AlertDialog.Builder(this)
                            .setMessage("We need location permission for finding devices.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int i) {

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(
                                                        new String[]{
                                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                        },
                                                        REQUEST_LOCATION);
                                            }
                                        }
                                    })
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int i) {
                                            onBackPressed();
                                        }
                                    })
                            .show();
                }else {
                    // No rationale needed: ask for fine and coarse location at once.
                    requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                            },
                            REQUEST_LOCATION);
                }
            } else {
                Log.d(TAG, "SDK < M");
                // Below M the request goes through ActivityCompat.
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        },
                        REQUEST_LOCATION);
            }
        } else {
            // The check stops a quick pause and resume from queuing two scans; the scan starts 100
            // ms later on the handler.
            if (!scanDeviceHandler.hasMessages(MSG_SCAN_DEVICES)) {
                scanDeviceHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICES, 100);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a scan message still waiting is removed; a scan already started keeps running and
        // its callback still updates this activity.
        if (scanDeviceHandler.hasMessages(MSG_SCAN_DEVICES)) {
            scanDeviceHandler.removeMessages(MSG_SCAN_DEVICES);
        }
    }

    public void showLoading() {
        showLoading(getString(R.string.progress_loading));
    }

    /**
     * Any dialog already showing is dismissed first, so loadingAlert never leaves a dialog
     * unreferenced. The dialog is not cancelable, so only dismissLoading closes it.
     */
    protected void showLoading(String message) {
        if (loadingAlert != null) {
            dismissLoading();
        }

        loadingAlert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    /**
     * Does nothing when no dialog is showing, which makes late progress updates harmless.
     */
    protected void updateLoading(String message) {
        if (loadingAlert == null) {
            return;
        }

        loadingAlert.setMessage(message);
    }

    /**
     * Clearing the field after dismissing keeps later calls from dismissing the same dialog twice.
     */
    public void dismissLoading() {
        if (loadingAlert == null) {
            return;
        }

        loadingAlert.dismiss();
        loadingAlert = null;
    }

    /**
     * Lists the outer activity's scanResults directly; each item's position also serves as its id.
     */
    private class DeviceListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;

        DeviceListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public HasDisplayName getItem(int position) {
            return scanResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView");

            // A new holder is made and the views are looked up on every call, even for a recycled
            // convertView; the tag is set but not read in this adapter.
            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.device_list_item, parent, false);
            }

            viewHolder.deviceImageView = convertView.findViewById(R.id.device_image_view);
            viewHolder.deviceNameCustomTextView = convertView.findViewById(R.id.device_name_text_view);
            convertView.setTag(viewHolder);

            final HasDisplayName scanResult = getItem(position);
            viewHolder.deviceImageView.setBackgroundResource((R.drawable.device_home_search_selector));

            // Long names are cut down to their tail so they fit the item; see
            // getSuitableDisplayName.
            String deviceName = getSuitableDisplayName(scanResult.displayName());

            viewHolder.deviceNameCustomTextView.setText(deviceName);

            viewHolder.deviceImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "deviceImageView on click");

                    final Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, DeviceAPSettingActivity.class);
                    // In BLE mode the chosen device is handed to the setup manager first, and the
                    // screen moves on only if that succeeds; on error an alert is shown and the
                    // list stays.
                    if(SetupManager.getInstance().isBLE()) {
                        showLoading();
                        AylaBLEWifiSetupManager.getInstance().setDevice(scanResult, e -> {
                            Log.d(TAG, "setDevice complete");
                            dismissLoading();
                            if (e != null) {
                                e.printStackTrace();
                                Log.d(TAG, "error: ", e);
                                AlertHelper.showErrorAlert(SearchActivity.this, e);
                            } else {
                                startActivity(intent);
                                finish();
                            }
                            return Unit.INSTANCE;
                        });
                    } else {
                        // Wi-Fi setup: pass the selected access point's SSID to the next screen
                        intent.putExtra("TARGET_SSID", scanResult.displayName());

                        startActivity(intent);
                        finish();
                    }
                }
            });

            return convertView;
        }

        /**
         * Keeps only the last displayLen characters behind "...". With displayLen 6, "ABCDEFGHIJ"
         * (length 10) gives "...EFGHIJ", while a name of length 6 or less comes back unchanged.
         */
        private String getSuitableDisplayName(String deviceName) {
            Log.d(TAG, "getSuitableDisplayName: " + deviceName + ", len: " + deviceName.length());

            // The tail length comes from an integer resource, so it can differ per resource
            // configuration.
            int displayLen = getResources().getInteger(R.integer.ble_device_display_tail_length);
            if (deviceName.length() > displayLen) {
                return "..." + deviceName.substring(deviceName.length() - displayLen);
            } else {
                return deviceName;
            }
        }
    }

    // Static handler holding the activity through a WeakReference; starts the device scan.
    static class ScanDeviceHandler extends Handler {
        private static final String TAG = "ScanDeviceHandler";
        private WeakReference<SearchActivity> activityRef;

        ScanDeviceHandler (SearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handle scan device handler");

            // The activity may already have been garbage-collected when the delayed message
            // arrives; the scan is skipped then.
            if (activityRef.get() == null) {
                Log.d(TAG, "SearchActivity not exist");
                return;
            }

            activityRef.get().scanDevice();
        }
    }

    /**
     * The only thing the list needs from a scan result: its display name, which is also sent as
     * TARGET_SSID in Wi-Fi mode.
     */
    public interface HasDisplayName {
        String displayName();
    }
}
