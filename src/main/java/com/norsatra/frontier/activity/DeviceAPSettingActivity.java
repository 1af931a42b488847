/*
 * Walks the user through putting a new device on a home Wi-Fi network. It then brings the phone
 * back to that network and registers the device. onCreate picks BLE or soft-AP pairing from
 * SetupManager, and each path fills wifiInfoList with the networks the device can see. Tapping a
 * row opens a password dialog, and its confirm button runs progressForConnection, which forks on
 * isBLE again. The soft-AP path chains reconnectToHomeWiFi, confirmConnectedAndRegister and
 * registerNewDevice, while RegisterGun polls registration in the background. A single loadingAlert
 * dialog is shown, updated and dismissed by every step, and most exits return to SearchActivity or
 * DeviceActivity and finish.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aylanetworks.aylasdk.setup.AylaWifiScanResults;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import tw.rendalia.norsatra.AlertHelper;
import tw.rendalia.norsatra.AylaBLEWifiSetupManager;
import tw.rendalia.norsatra.SetupManager;

public class DeviceAPSettingActivity extends Activity {

    private static String TAG = "DeviceAPSettingActivity";

    private ListView listviewDeviceApList;
    private ListAdapter myListAdapter;
    /**
     * Typed in the password dialog on confirm and read by both connect-to-home-Wi-Fi paths.
     */
    private String password;
    private String ssid;

    /**
     * Intent extra key holding the device soft-AP SSID that PairingWifi connects to.
     */
    public static final String TARGET_SSID = "TARGET_SSID";

    /**
     * Row chosen by the last list tap; connectToHomeWiFi and both connect paths read its ssid, so
     * they assume a row was tapped first.
     */
    private MyWifiInfo wifiInfo;
    /**
     * Backs ListAdapter directly, so every change here must be followed by notifyDataSetChanged.
     */
    private List<MyWifiInfo> wifiInfoList = new ArrayList<>();

    public  static  final  String TARGET_PERIPHERAL = "TARGET_PERIPHERAL";

    /**
     * Security label given to networks the user adds by name, since no scan supplied one.
     */
    private String DEFAULT_ADD_WIFI_SECURITY = "WPA2 Personal AES";

    private static final String LOG_TAG = "DeviceAPSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.device_ap_setting);

        Log.d(LOG_TAG, "onCreate:");
        FirebaseCrashlytics.getInstance().log("enter DeviceAPSettingActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "DeviceAPSettingActivity");

        listviewDeviceApList = findViewById(R.id.listview_device_ap_list);
        myListAdapter = new ListAdapter();
        listviewDeviceApList.setAdapter(myListAdapter);

        listviewDeviceApList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "onItemClick: AP");
                        // The adapter's getItem returns the MyWifiInfo from wifiInfoList at this
                        // position.
                        wifiInfo = (MyWifiInfo) parent.getItemAtPosition(position);
                        Log.d(TAG, "wifi info: " + wifiInfo);

                        // The dialog is shown and its window content is replaced with the password
                        // layout before setupWifiPasswordDialog runs. The view lookups there rely
                        // on that layout already being installed.
                        AlertDialog alertDialog = getWifiPasswordDialog();
                        alertDialog.show();
                        alertDialog
                                .getWindow()
                                .setContentView(R.layout.device_ap_setting_password_edit);


                        // signal was stored as String.valueOf(int), so parsing it back cannot fail
                        // for values built by MyWifiInfo.
                        int rssi = Integer.parseInt(wifiInfo.signal);
                        setupWifiPasswordDialog(alertDialog, wifiInfo.ssid, rssi);
                    }
                }
        );

        // The same isBLE flag is read again in connectToHomeWiFi and onBackPressed, so it must not
        // change while this screen is open.
        boolean isBLE = SetupManager.getInstance().isBLE();
        if (isBLE) {
            PairingBLE();
        } else {
            PairingWifi();
        }
    }

    void PairingBLE() {
        Log.d(TAG, "PairingBLE");
        // A one-element array lets the TimerTask and UI lambda share a mutable counter, which a
        // plain local int cannot do.
        int[] counter = {0};

        int SCAN_WIFI_LONG = 30;

        // The timer's first tick at 100 ms shows 0 again and then advances the counter. Each later
        // tick, every 1000 ms, shows the next number: 1, 2 and so on.
        showLoading("Scanning: " + counter[0] + " / " + SCAN_WIFI_LONG);
        Timer timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so dialog updates are posted to the UI
                // thread.
                DeviceAPSettingActivity.this.runOnUiThread(() -> {
                    updateLoading("Scanning: " + counter[0] + " / " + SCAN_WIFI_LONG);
                });
                counter[0]++;
            }
        }, 100, 1000);

        // The same 30 is passed as the scan length and shown as the counter's upper bound, so the
        // two stay in step only while they share this variable.
        AylaBLEWifiSetupManager.getInstance().scanForAccessPoints(SCAN_WIFI_LONG, (result, err) -> {
            // Stops the progress ticks before the dialog is dismissed; updateLoading would be a
            // no-op afterward anyway.
            timerProgress.cancel();
            Log.d(TAG, "scanForAccessPoints complete: " + result + " err: " + err);
            dismissLoading();
            if (err != null) {
                AlertHelper.showErrorAlert(this, err);
                return Unit.INSTANCE;
            }

            wifiInfoList.clear();
            // Keeps the first result seen per SSID. For example, Home at -50 followed by Home at
            // -80 keeps only the -50 entry.
            Set<String> hashSet = new HashSet<String>();

            for (AylaBLEWifiSetupManager.WiFiScanResult result2 : result) {
                if (result2 == null) {
                    Log.d(TAG, "result2 is null");
                    continue;
                }

                // Null results and results with an empty SSID are skipped, so neither reaches the
                // list.
                if (result2.getSsid().equals("")) {
                    Log.d(TAG, "result2.getSsid() is empty");
                    continue;
                }

                if (hashSet.contains(result2.getSsid())) {
                    continue;
                }

                hashSet.add(result2.getSsid());

                MyWifiInfo wifiInfo =
                        new MyWifiInfo(
                                result2.getSsid(),
                                result2.getRssi(),
                                result2.getSecurity() + "");

                Log.d(TAG, "sec: " + result2.getSecurity());
                wifiInfoList.add(wifiInfo);
            }

            if (wifiInfoList.size() > 0) {
                myListAdapter.notifyDataSetChanged();
                Toast.makeText(
                        this,
                        R.string.setting_device_setting_scan_wifi_success,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(
                        this,
                        R.string.setting_device_setting_no_wifi,
                        Toast.LENGTH_LONG)
                        .show();

                // With nothing to pick, the screen is abandoned and the user goes back to
                // searching for devices.
                startActivity(new Intent(this, SearchActivity.class));
                finish();
            }

            return Unit.INSTANCE;
        });
    }

    void PairingWifi() {
        Intent intent = getIntent();
        ssid = intent.getStringExtra(TARGET_SSID);

        Log.d(TAG, "got target ssid: " + ssid);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks the system to prefer Wi-Fi before the phone is switched onto the device's soft AP
        // in progress().
        cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

        View btnAdd = this.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onItemClick: AP");

                        AlertDialog dialog = new AlertDialog.Builder(DeviceAPSettingActivity.this).create();
                        // The first child of the content view is used only as the parent for
                        // layout params when inflating the add-AP layout.
                        ViewGroup viewGroup =
                                (ViewGroup) ((ViewGroup) DeviceAPSettingActivity.this.findViewById(android.R.id.content)).getChildAt(0);

                        final LayoutInflater inflater =
                                (LayoutInflater) DeviceAPSettingActivity.this.getSystemService(DeviceAPSettingActivity.this.LAYOUT_INFLATER_SERVICE);

                        if (inflater == null) {
                            FirebaseCrashlytics.getInstance().log("inflater == null");
                            return;
                        }

                        RelativeLayout relativeLayout =
                                (RelativeLayout) inflater.inflate(R.layout.device_ap_setting_add_ap, viewGroup, false);
                        dialog.setView(relativeLayout);
                        dialog.show();

                        Window window = dialog.getWindow();

                        if (window == null) {
                            FirebaseCrashlytics.getInstance().log("window == null");
                            return;
                        }

                        // After show, the window's content is replaced with a fresh copy of the
                        // same layout, so the lookups below find views in this copy.
                        window.setContentView(R.layout.device_ap_setting_add_ap);

                        EditText newWifiName = dialog.findViewById(R.id.edittext_add_ap);
                        View btnConfirm = dialog.findViewById(R.id.btn_confirm);

                        View btnCancel = dialog.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        btnConfirm.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The manual entry goes to the top of the list with signal
                                        // -1. getImageResourceByRssi maps -1 to the strongest icon
                                        // (-1 >= -70), and the entry is not checked against
                                        // scanned SSIDs.
                                        wifiInfoList.add(0, new MyWifiInfo(newWifiName.getText().toString(), -1, DEFAULT_ADD_WIFI_SECURITY));
                                        myListAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        // Hides the keyboard that the SSID text field may have
                                        // opened.
                                        dismissKeyboard(newWifiName);
                                    }
                                });
                    }
                });

        // Soft-AP flow starts right away: connect to the device, then ask it for the networks it
        // sees.
        progress();
    }

    /**
     * Builds but does not show the password dialog; the caller shows it and then installs the
     * layout into its window.
     */
    protected AlertDialog getWifiPasswordDialog() {
        AlertDialog dialog;
        AlertDialog.Builder myAlertDialogBuilder;
        LinearLayout relativeLayout;

        final LayoutInflater li = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        myAlertDialogBuilder = new AlertDialog.Builder(DeviceAPSettingActivity.this);
        dialog = myAlertDialogBuilder.create();
        // Inflated with no parent, so root layout params from the XML are not applied to this
        // view.
        relativeLayout = (LinearLayout) li.inflate(R.layout.device_ap_setting_password_edit, null);
        dialog.setView(relativeLayout);

        return dialog;
    }

    protected void setupWifiPasswordDialog(AlertDialog dialog, String wifiName, int wifiSignal) {
        final ImageView wifiSignalImageView = dialog.findViewById(R.id.imageview_wifi_rssi);
        final EditText wifiPassword = dialog.findViewById(R.id.edittext_wifi_password_input);
        final View wifiConfirm = dialog.findViewById(R.id.button_wifi_confirm);
        final TextView wifiNameTextView = dialog.findViewById(R.id.textview_wifi_name);
        final View show_password = dialog.findViewById(R.id.show_password);

        // Shows the same signal icon as the list row for the chosen network.
        wifiSignalImageView.setImageResource(getImageResourceByRssi(wifiSignal));
        wifiNameTextView.setText(wifiName);

        wifiConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks isShowing so a second tap on confirm does not dismiss an already
                // dismissed dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                password = wifiPassword.getText().toString();
                dismissKeyboard(wifiPassword);
                // Password must be stored before this call, because both connect paths read the
                // password field.
                progressForConnection();
            }
        });

        show_password.setOnClickListener(v -> {
            ImageView imageView = (ImageView) v;
            // Hide password
            if (wifiPassword.getTransformationMethod() == null) {
                wifiPassword.setTransformationMethod(new PasswordTransformationMethod());
                imageView.setImageResource(R.drawable.eye_hide);
            } else {  // Show password
                wifiPassword.setTransformationMethod(null);
                imageView.setImageResource(R.drawable.eye_show);

            }
            //Move cursor to the end.
            wifiPassword.setSelection(wifiPassword.getText().toString().length());
        });
    }

    /**
     * Returns the connected SSID without the surrounding quotes WifiInfo adds. For example, "Home"
     * in quotes becomes Home, and the method returns null when the supplicant state is not
     * COMPLETED.
     */
    private String getCurrentSSID() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo.getSupplicantState() == SupplicantState.COMPLETED){
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                return ssid.substring(1,ssid.length()-1);
            }else {
                return ssid;
            }
        }else{
            return null;
        }
    }

    /**
     * The first loading message is replaced straight away, because showLoading dismisses any
     * dialog already open.
     */
    public void progress(){
        SetupManager app = SetupManager.getInstance();
        showLoading(getString(R.string.progress_loading));
        Log.d(TAG, "start connectToNewDevice");

        // connect to the device soft AP
        Log.d(TAG, "want to connect " + ssid);

        showLoading(getString(R.string.connect_to_device));

        // Connects the phone to the device soft AP named by ssid, the value read from TARGET_SSID
        // in PairingWifi.
        app.connectToNewDevice(this, ssid, (device, error) -> {
            dismissLoading();
            if (error != null) {
                Log.d(TAG, "connectToNewDevice error: " + error);
                Toast.makeText(
                        this, R.string.setting_device_setting_connect_device_fail, Toast.LENGTH_LONG)
                        .show();

                // On failure, setup is exited before navigating, so the user leaves only after the
                // setup state is torn down.
                app.exitSetup(this, (exception) -> {
                    startActivity(new Intent(this, SearchActivity.class));
                    finish();
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }

            Toast.makeText(
                    this, R.string.setting_device_setting_connect_device_success, Toast.LENGTH_LONG)
                    .show();

            Log.d(TAG, "ConnectToNewDeviceHandler: getNewDeviceScanForAPs");
            // Only after the phone reaches the device can the device be asked for the networks it
            // sees.
            getDeviceScanForAPs();

            return Unit.INSTANCE;
        });
    }

    private void getDeviceScanForAPs() {
        showLoading(getString(R.string.setting_device_get_wifi_list));

        // get the list of access points visible to the new device
        SetupManager.getInstance().scanForHomeAccessPoints(this, (result, err) -> {
            dismissLoading();

            if (err != null) {
                Toast.makeText(
                        this, R.string.setting_device_setting_no_wifi, Toast.LENGTH_LONG)
                        .show();

                // The phone is moved back to its original network before setup is exited.
                // exitSetup's callback result is ignored, and navigation happens without waiting
                // for it.
                SetupManager.getInstance().reconnectToOriginalNetwork(this, (exception) -> {
                    dismissLoading();
                    SetupManager.getInstance().exitSetup(this, (exption) -> null);
                    startActivity(new Intent(this, SearchActivity.class));
                    finish();
                    return Unit.INSTANCE;
                });

                return Unit.INSTANCE;
            }

            AylaWifiScanResults.Result[] results = result.results;

            // Each result is copied into MyWifiInfo, which turns the numeric signal into text for
            // the adapter.
            wifiInfoList.clear();
            for (AylaWifiScanResults.Result r : results) {
                MyWifiInfo wifiInfo = new MyWifiInfo(r.ssid, r.signal, r.security);
                Log.d(TAG, "sec: " + r.security);
                wifiInfoList.add(wifiInfo);
            }

            if (wifiInfoList.size() > 0) {
                myListAdapter.notifyDataSetChanged();
                Toast.makeText(
                        this,
                        R.string.setting_device_setting_scan_wifi_success,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(
                        this,
                        R.string.setting_device_setting_no_wifi,
                        Toast.LENGTH_LONG)
                        .show();

                startActivity(new Intent(this, SearchActivity.class));
                finish();
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * The current SSID is read here only for logging; it does not affect the flow.
     */
    public void progressForConnection(){
        String currentSSID = getCurrentSSID();
        Log.d(TAG, "currentSSID = " + currentSSID);

        connectToHomeWiFi();
    }

    public void connectToHomeWiFi(){
        //show selected connection detail info
        SetupManager app = SetupManager.getInstance();
        // Depends on wifiInfo having been set by a list tap before the password dialog was
        // confirmed.
        Log.d(TAG, "lan ssid: " + wifiInfo.ssid + " security: " + wifiInfo.security);

        boolean isBLESetup = app.isBLE();

        if (isBLESetup) {
            connectBLEDeviceToHomeWiFi();
        } else {
            // connect the new device with current selected home wifi
            connectAPModeDeviceToHomeWiFi();
        }
    }

    /**
     * BLE path: the device is told the home SSID and password, with a 60-second limit, while a
     * counter shows elapsed seconds.
     */
    public void connectBLEDeviceToHomeWiFi() {
        // connect the new device with current selected home wifi
        showLoading("pairing...");

        int AYLA_BLE_CONNECTION_TIMEOUT = 60;
        int[] counter = { 0 };
        showLoading(
                "Pairing: " + counter[0] + " / " + AYLA_BLE_CONNECTION_TIMEOUT);

        Timer timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceAPSettingActivity.this.runOnUiThread(() -> {
                    updateLoading(
                            "Pairing: " + counter[0] + " / " + AYLA_BLE_CONNECTION_TIMEOUT);
                });
                counter[0]++;
            }
        }, 100, 1000);

        // Whatever the outcome, the tick timer is cancelled first so no more counter updates are
        // posted.
        AylaBLEWifiSetupManager.getInstance().makeDeviceConnectToHomeAccessPoints(this, wifiInfo.ssid, password, AYLA_BLE_CONNECTION_TIMEOUT, error -> {
            timerProgress.cancel();
            dismissLoading();
            if (error != null) {
                AlertHelper.showAlert(this,
                        "Error",
                        error.getLocalizedMessage(),
                        new DeviceAPSettingActivityClosure6(this));
                return Unit.INSTANCE;
            }

            // On success, the user goes to the device screen and this activity finishes.
            startActivity(new Intent(this, DeviceActivity.class));
            finish();

            return Unit.INSTANCE;
        });
    }

    public void connectAPModeDeviceToHomeWiFi() {
        // connect the new device with current selected home wifi
        showLoading(getString(R.string.setting_device_register_pairing));

        // keep polling registration with a timer until it succeeds
        DeviceAPSettingActivity.RegisterGun.getGun(getApplicationContext()).listener = () -> {
            // on register success callback
        };

        // Registration polling runs at the same time as the connect call below, and each branch of
        // the callback stops it.
        DeviceAPSettingActivity.RegisterGun.getGun(getApplicationContext()).start();

        // Soft-AP path: the device is sent the home SSID and password and reports a status with
        // its DSN on success.
        SetupManager.getInstance().makeDeviceConnectToHomeAccessPoints(this, wifiInfo.ssid, password, (status, error) -> {
            dismissLoading();

            if (error != null) {
                Log.d(TAG, "connectToHomeWiFi error: " + error.toString());

                FirebaseCrashlytics.getInstance()
                        .log("connectToHomeWiFi error " + wifiInfo.ssid);
                SetupManager.getInstance().logCurrentSSID(this);

                if (error.getLocalizedMessage() == null) {
                    FirebaseCrashlytics.getInstance().log("error.localizedMessage == null");
                    FirebaseCrashlytics.getInstance().log("error.localizedMessage == null");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }

                String errorMsg = error.getLocalizedMessage();
                FirebaseCrashlytics.getInstance().log("exception: " + errorMsg);

                // errors matching this white list go on to reconnect to the home network
                if (errorMsg != null && !errorMsg.contains("ENETUNREACH") && !errorMsg.contains("Software caused connection abort")
                        && !errorMsg.contains("Network state changed while polling")
                        && !errorMsg.contains("ConnectException")
                        && !errorMsg.contains("SocketException")){
                    // Message text decides the alert: InvalidKey shows the wrong-password message
                    // and ConnectionTimeOut the timeout message. Any other message is recorded to
                    // Crashlytics and shown as is, and each case stops polling and ends the flow
                    // here.
                    if (errorMsg.contains("InvalidKey")) {
                        DeviceAPSettingActivity.RegisterGun.getGun(this).stop();
                        AlertHelper.showErrorAlert(this, getString(R.string.home_wifi_wrong_passworg_msg));
                        return Unit.INSTANCE;
                    } else if (errorMsg.contains("ConnectionTimeOut")) {
                        DeviceAPSettingActivity.RegisterGun.getGun(this).stop();

                        AlertHelper.showErrorAlert(this, getString(R.string.home_wifi_timeout_msg));
                        return Unit.INSTANCE;
                    } else {
                        DeviceAPSettingActivity.RegisterGun.getGun(this).stop();

                        FirebaseCrashlytics.getInstance().recordException(error);
                        AlertHelper.showErrorAlert(this, errorMsg);
                        return Unit.INSTANCE;
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("white list");
                    // Network-drop errors stop polling and move on to reconnecting the phone to
                    // the home network.
                    DeviceAPSettingActivity.RegisterGun.getGun(getApplicationContext()).stop();
                    reconnectToHomeWiFi();
                    return Unit.INSTANCE;
                }
            }

            // Success stops polling too; registration is retried later by registerNewDevice after
            // the phone is back on the home network.
            DeviceAPSettingActivity.RegisterGun.getGun(this).stop();

            FirebaseCrashlytics.getInstance().setCustomKey("now connect dsn: ", status.getDsn());
            FirebaseCrashlytics.getInstance().log("new device: " + status.toString());
            reconnectToHomeWiFi();
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns the phone to the network it used before setup, then confirms and registers the
     * device.
     */
    private void reconnectToHomeWiFi() {
        // reconnect the phone to the original home wifi
        showLoading(getString(R.string.reconnect_to_original_network));

        // reconnecting to home wifi
        SetupManager.getInstance().reconnectToOriginalNetwork(this, (err) -> {
            dismissLoading();

            if (err != null) {
                final String errMsg = err.getMessage();

                // A message containing Timeout or Timed out asks the user to join the home network
                // by hand. Pressing OK carries on to confirmation, while any other error shows an
                // alert and ends the flow.
                if (errMsg != null && (errMsg.contains("Timeout") || errMsg.contains("Timed out"))) {
                    Log.d(TAG, "reconnectToHomeWiFi: Timeout");
                    FirebaseCrashlytics.getInstance().setCustomKey("note_timeout", "can not reconnect home wifi in 10 sec");

                    String title = getString(R.string.alert_dialog_title_info);

                    // Names the home network that SetupManager recorded, so the user knows which
                    // one to join.
                    String msg= "please connect to home Wi-Fi " + SetupManager.getInstance().getLastHomeWifi() + " manually.";
                    AlertHelper.showAlert(this, title, msg, (dialog, which) -> {
                        FirebaseCrashlytics.getInstance().log("user click ok for connect to home wifi");

                        SetupManager.getInstance().logCurrentSSID(this);
                        confirmConnectedAndRegister();
                    });
                } else {
                    AlertHelper.showErrorAlert(this, "connect network error: " + err.getLocalizedMessage());
                }

                // Recorded for both the timeout and the other-error branch.
                FirebaseCrashlytics.getInstance().recordException(err);
                return Unit.INSTANCE;
            }

            // Shown before confirmConnectedAndRegister, whose callback dismisses it.
            showLoading(getString(R.string.setting_device_register_confirm_device_is_connected));

            confirmConnectedAndRegister();

            return Unit.INSTANCE;
        });
    }

    /**
     * Checks that the device is online before registering it; on error an alert is shown and
     * registration is not attempted.
     */
    private void confirmConnectedAndRegister() {
        // confirm the device is actually connected (Ayla Cloud Access)
        SetupManager.getInstance().confirmDeviceConnected(this, (status, error) -> {
            dismissLoading();

            if (error != null) {
                FirebaseCrashlytics.getInstance().recordException(error);
                AlertHelper.showErrorAlert(this, "confirm device connection error: " + error.getLocalizedMessage());
                return Unit.INSTANCE;
            }

            // Device Connect & Confirm Success. Let's Register new device
            registerNewDevice();
            return Unit.INSTANCE;
        });
    }

    /**
     * Registers the device and then always opens DeviceActivity, showing the error text as a toast
     * when registration fails.
     */
    private void registerNewDevice() {
        showLoading("Registering...");
        SetupManager.getInstance().registerDevice(DeviceAPSettingActivity.this, (device, error) -> {
            dismissLoading();

            if (error != null) {
                Toast.makeText(DeviceAPSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DeviceAPSettingActivity.this, R.string.setting_device_register_success, Toast.LENGTH_LONG).show();
            }

            startActivity(new Intent(this, DeviceActivity.class));
            finish();

            return Unit.INSTANCE;
        });
    }

    /**
     * super.onBackPressed is not called; each branch finishes the activity itself after cleanup
     * and opens SearchActivity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        showLoading(getString(R.string.exiting));

        boolean isBLE = SetupManager.getInstance().isBLE();
        if (isBLE) {
            // In BLE mode the device link is closed before leaving, and the error passed to the
            // callback is ignored.
            AylaBLEWifiSetupManager.getInstance().disconnect((err) -> {
                Intent intent = new Intent(DeviceAPSettingActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();

                return null;
            });

            return;
        }

        // If the phone is still on the device's Wi-Fi, it is moved back to the original network
        // before setup is exited.
        if (SetupManager.getInstance().isUnderDeviceWiFi(this)){
            SetupManager.getInstance().reconnectToOriginalNetwork(this, (err) -> {
                dismissLoading();
    
                SetupManager.getInstance().exitSetup(this, (error) -> {
                    startActivity(new Intent(this, SearchActivity.class));
                    finish();
                    return Unit.INSTANCE;
                });
    
                return Unit.INSTANCE;
            });
        } else {
            SetupManager.getInstance().exitSetup(this, (error) -> {
                dismissLoading();
                startActivity(new Intent(this, SearchActivity.class));
                finish();
                return Unit.INSTANCE;
                });
            }
    }

    private void dismissKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Also sets the soft-input mode to hidden, so the keyboard stays closed when focus returns
        // to the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Reads wifiInfoList directly, so changes to the list appear only after notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater =  DeviceAPSettingActivity.this.getLayoutInflater();
            // Reuses recycled row views and inflates only when none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.device_ap_setting_item, viewGroup, false);
            }

            ImageView wifiSignalImg = view.findViewById(R.id.icon);
            TextView wifiNameTxt = view.findViewById(R.id.name);

            MyWifiInfo myWifiInfo = (MyWifiInfo) wifiInfoList.get(i);
            int rssi = Integer.parseInt(myWifiInfo.signal);
            wifiSignalImg.setImageResource(getImageResourceByRssi(rssi));
            wifiNameTxt.setText(myWifiInfo.ssid);

            return view;
        }

        @Override
        public Object getItem(int position) {
            return wifiInfoList.get(position);
        }

        @Override
        public int getCount() {
            return wifiInfoList.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change when entries are inserted at the top.
            return position;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared polling timer, so registration attempts do not continue after this
        // screen is gone.
        DeviceAPSettingActivity.RegisterGun.getGun(getApplicationContext()).stop();
        super.onDestroy();
    }

    /**
     * Signal is kept as a decimal string and parsed back to int wherever an icon is chosen.
     */
    private static class MyWifiInfo {

        String ssid;
        String signal;
        String security;

        MyWifiInfo(String ssid, int signal, String security){
            this.ssid = ssid;
            this.signal = String.valueOf(signal);
            this.security = security;
        }

        @Override
        public String toString() {
            return "MyWifiInfo{" +
                    "ssid: " + ssid +
                    " signal: " + signal +
                    " security: " + security +
                    "}";
        }
    }

    /**
     * At most one loading dialog exists at a time; null means none is open.
     */
    AlertDialog loadingAlert = null;
    private void showLoading(String message) {
        Log.d(TAG, "showLoading: " + message);
        if (loadingAlert != null) {
            dismissLoading();
        }

        // Non-cancelable, so only dismissLoading or a later showLoading can close it.
        loadingAlert = new AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .show();
    }

    private void updateLoading(String message) {
        Log.d(TAG, "updateLoading: " + message);
        // A tick arriving after dismissal finds null here and changes nothing.
        if (loadingAlert == null) {
            return;
        }

        loadingAlert.setMessage(message);
    }

    private void dismissLoading() {
        Log.d(TAG, "dismissLoading");
        if (loadingAlert == null) {
            return;
        }

        loadingAlert.dismiss();
        // Cleared so later update calls become no-ops and a new show call does not dismiss twice.
        loadingAlert = null;
    }

    /**
     * Maps signal to an icon: 0 gives wifi_0, -70 and above give wifi_4, and -90 to -71 give
     * wifi_3. -110 to -91 give wifi_2, and anything lower gives wifi_1. For example, -85 gives
     * wifi_3 and -120 gives wifi_1.
     */
    private int getImageResourceByRssi(int rssi) {

        if (rssi == 0) {
            return R.drawable.wifi_0;
        }

        if (rssi >= -70) {
            return R.drawable.wifi_4;
        } else if (rssi >= -90) {
            return R.drawable.wifi_3;
        } else if (rssi >= -110){
            return R.drawable.wifi_2;
        }

        return R.drawable.wifi_1;
    }

    /*
    * Register New Smart Module By Polling
    */
    static class RegisterGun {
        /**
         * Process-wide instance, so every caller of getGun shares one timer and one listener.
         */
        private static RegisterGun instance = null;

        Context context = null;

        /**
         * Delay between registration attempts, in milliseconds.
         */
        private int RegisterIntervalMs = 3000; // polling interval
        Timer timer = new Timer();

        /**
         * Defaults to a no-op so onSuccess can be called before any screen sets a listener.
         */
        public OnSuccessListener listener = () -> {};
        interface OnSuccessListener {
            void onSuccess();
        }

        public static RegisterGun getGun(Context context) {
            if (instance == null) {
                instance = new RegisterGun();
            }

            // Each call swaps in the caller's context, so doRegister uses whichever context was
            // passed last.
            instance.context = context;
            return instance;
        }

        // polling to register device
        public void start() {
            // First attempt runs at once, then every 3000 ms. Each call to start adds another
            // repeating task to the current timer.
            timer.schedule(new TimerTask() {
                public void run() {
                    doRegister();
                }
            }, 0, RegisterIntervalMs);
        }

        public void stop() {
            // A cancelled java.util.Timer cannot schedule again, so a fresh one is made for the
            // next start.
            timer.cancel();
            timer = new Timer();
        }

        private void doRegister() {
            Log.d(TAG,"RegisterGun::doRegister");
            SetupManager.getInstance().registerDevice(context, (result, error) -> {
                if (error != null) {
                    // A failed attempt is only logged; the next timer tick retries.
                    Log.d(TAG, "RegisterGun::doRegister miss: " + error + " now ssid: " + getCurrentSSID());
                    return Unit.INSTANCE;
                }

                Log.d(TAG, "RegisterGun::success");
                // On the first success the timer is stopped so registration is not repeated.
                stop();
                listener.onSuccess();

                return Unit.INSTANCE;
            });
        }

        /**
         * Same quote stripping as the activity's version, but it returns an empty string when no
         * WifiManager is available. It returns null when the supplicant state is not COMPLETED.
         */
        private String getCurrentSSID() {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiMgr == null) {
                return "";
            }

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            if(wifiInfo.getSupplicantState() == SupplicantState.COMPLETED){
                String ssid = wifiInfo.getSSID();
                if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                    return ssid.substring(1,ssid.length()-1);
                }else {
                    return ssid;
                }
            }else{
                return null;
            }
        }
    }
}
