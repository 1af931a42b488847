/*
 * Asks again for a device password, then waits for a result that arrives as a broadcast. Confirm
 * accepts input of at least four characters after trimming, shows a progress dialog and starts a
 * thread that only sleeps until isReadStatus becomes true. The receiver is registered in onResume
 * and removed in onPause; it sets that flag and closes the dialog. On data available it saves the
 * entered text in preferences under the device MAC and shows the retry message; on error it shows
 * the password message. Back or cancel opens DeviceActivity and closes this screen.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.view.CustomEditText;

@Deprecated
public class PasswordErrorActivity extends Activity {

    /**
     * Each confirm clears this flag and either broadcast sets it; the waiting thread polls it.
     */
    private boolean isReadStatus;
    /**
     * text holds the most recently confirmed input, and deviceMac, read from the launch intent, is
     * the preference key it is saved under.
     */
    private String text, deviceMac;
    private ImageButton cancelImageButton, confirmImageButton;
    private CustomEditText passwordEditText;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;

    /**
     * Both branches set the flag and dismiss the dialog first, so the waiting thread can end and
     * the spinner closes whatever the outcome.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                isReadStatus = true;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // commit writes synchronously before the toast appears, and the stored value is
                // whatever input was last confirmed.
                editor.putString(deviceMac, text);
                editor.commit();
                progressDialog.dismiss();
                Toast.makeText(PasswordErrorActivity.this, R.string.retry, Toast.LENGTH_SHORT).show();
            } else if ("com.example.bluetooth.le.ACTION_ERROR".equals(action)) {
                isReadStatus = true;
                progressDialog.dismiss();
                Log.d("PasswordErrorActivity", "passwrod error Toast receiver:");
                Toast.makeText(PasswordErrorActivity.this, R.string.toast_password, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(this.getWindow());
        setContentView(R.layout.password_error);
        FirebaseCrashlytics.getInstance().log("enter PasswordErrorActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "PasswordErrorActivity");

        deviceMac = getIntent().getStringExtra("deviceMac");
        sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        // One dialog is built per activity instance and reused by every confirm and both receiver
        // branches.
        progressDialog = Util.getProgressDialog(this, getString(R.string.connect), false);
        findViewsById();
        setOnListener();
    }

    private void findViewsById() {
        cancelImageButton = findViewById(R.id.cancel_image_button);
        confirmImageButton = findViewById(R.id.confirm_image_button);
        passwordEditText = findViewById(R.id.password_edit_text);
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
                isReadStatus = false;
                text = passwordEditText.getText().toString().trim();
                // A length greater than 3 means at least four characters; shorter input gets the
                // password toast and no wait starts.
                if (text.length() > 3) {
                    progressDialog.show();
                    // Waits until the receiver reports a result
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Sleeps 2 s first, then polls every 2 s. There is no timeout, so
                                // the thread ends only when the receiver sets isReadStatus.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            while (isReadStatus == false) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(PasswordErrorActivity.this, R.string.toast_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Lists exactly the two actions the receiver tests for.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_ERROR");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and removal in onPause limit the receiver to the foreground period, so
        // broadcasts sent while this screen is paused are not handled here.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back explicitly starts DeviceActivity and then finishes, rather than only leaving this
        // screen.
        startActivity(new Intent(this, DeviceActivity.class));
        finish();
    }
}
