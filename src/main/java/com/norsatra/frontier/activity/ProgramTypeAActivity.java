/*
 * Lets the user pick a 4-period or 6-period program for the device held in
 * `myApplication.device2`. On entry it reads the `deviceType` and `isCelsius` extras and
 * highlights the button and period image that match the current type. A tap shows a non-cancelable
 * loading dialog and sends type code 3 or 1 through `ProgramHelper`. When the callback reports
 * success, it opens a setting screen chosen by a boolean resource, passes the extras on and
 * finishes; on an error it shows a translated alert and stays. `showLoading` and `dismissLoading`
 * share `loadingAlert`, which holds at most one dialog.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.activity.heatCool.HeatCoolProgram4SettingActivity;
import com.norsatra.frontier.activity.heatCool.HeatCoolProgram6SettingActivity;
import com.norsatra.frontier.util.ErrorMessageTranslator;

import tw.rendalia.norsatra.AlertHelper;
import tw.rendalia.norsatra.ProgramHelper;

public class ProgramTypeAActivity extends Activity {

    /**
     * Only the `Log.d` in the 4-period path uses this tag.
     */
    String TAG = "ProgramTypeAActivity";

    private MyApplication myApplication;
    private View program4ImageButton;
    private View program6ImageButton;
    private boolean isCelsius;
    private String deviceType;
    private View backImageButton;

    /**
     * Set to true for `deviceType` "03" and false for "01"; any other value leaves the default
     * false. It is forwarded as the "isType" extra, so it reflects the type at entry, not the
     * button just tapped.
     */
    private boolean isType4;
    private ImageView periodImageView;

    /**
     * Holds the dialog that `showLoading` opened; it is null whenever no dialog is showing.
     */
    AlertDialog loadingAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.program_type_a);
        FirebaseCrashlytics.getInstance().log("enter ProgramTypeAActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ProgramTypeAActivity");

        myApplication = (MyApplication) getApplication();
        // Without `device2` the method returns before the views are looked up. The layout is still
        // shown, but no click listeners are attached and nothing is highlighted.
        if (null == myApplication.device2) {
            return;
        }
        deviceType = getIntent().getStringExtra("deviceType");
        // If the extra is absent, this defaults to Celsius (true).
        isCelsius = getIntent().getBooleanExtra("isCelsius", true);

        findViewsById();
        setOnListener();

        // "03" matches the code 3 sent by the 4-period button, and "01" matches the code 1 sent by
        // the 6-period button. The matching button gets the bright selector and the period image
        // gets its pattern.
        if ("03".equals(deviceType)) {
            program4ImageButton.setBackgroundResource(R.drawable.program_4_bright_selector);
            periodImageView.setBackgroundResource(R.drawable.period_select_4);
            isType4 = true;
        } else if ("01".equals(deviceType)) {
            program6ImageButton.setBackgroundResource(R.drawable.program_6_bright_selector);
            periodImageView.setBackgroundResource(R.drawable.period_select_6);
            isType4 = false;
        }
    }

    private void findViewsById() {
        program4ImageButton = findViewById(R.id.program_4_image_view);
        program6ImageButton = findViewById(R.id.program_6_image_view);
        backImageButton = findViewById(R.id.back_image_button);
        periodImageView = findViewById(R.id.period_image_view);
    }

    private void setOnListener() {
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        program4ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(getString(R.string.setting_type));
                // The callback receives a throwable that is null on success. The lambda must
                // return a value, so every path ends with `return null`.
                ProgramHelper.Companion.setDeviceType(myApplication.device2, 3, (e) -> {
                    dismissLoading();
                    if (e != null) {
                        AlertHelper.showErrorAlert(ProgramTypeAActivity.this,
                                ErrorMessageTranslator.translate(e.getLocalizedMessage()));
                        return null;
                    }

                    // The target screen comes from a resource value, so it can differ by resource
                    // configuration without code changes.
                    boolean usingHeatcoolActivity = getResources().getBoolean(R.bool.using_heatcool_activity);
                    Log.d(TAG, "using_heatcool_activity: " + usingHeatcoolActivity);

                    Intent intent;
                    if (usingHeatcoolActivity){
                        intent = new Intent(ProgramTypeAActivity.this, HeatCoolProgram4SettingActivity.class);
                    } else {
                        intent = new Intent(ProgramTypeAActivity.this, Program4SettingActivity.class);
                    }
                    intent.putExtra("isType", isType4);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("isCelsius", isCelsius);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so Back from the
                    // setting screen skips it.
                    finish();
                    return null;
                });
            }
        });

        program6ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showLoading(getString(R.string.setting_type));
                ProgramHelper.Companion.setDeviceType(myApplication.device2, 1, (e) -> {
                    dismissLoading();
                    if (e != null) {
                        // This second call returns at once, because the first `dismissLoading`
                        // already set `loadingAlert` to null.
                        dismissLoading();
                        AlertHelper.showErrorAlert(ProgramTypeAActivity.this,
                                ErrorMessageTranslator.translate(e.getLocalizedMessage()));
                        return null;
                    }

                    Intent intent;
                    boolean usingHeatcoolActivity = getResources().getBoolean(R.bool.using_heatcool_activity);

                    if (usingHeatcoolActivity){
                        intent = new Intent(ProgramTypeAActivity.this, HeatCoolProgram6SettingActivity.class);
                    } else {
                        intent = new Intent(ProgramTypeAActivity.this, Program6SettingActivity.class);
                    }

                    // These are the same three extras as the 4-period path, so either setting
                    // screen gets the same inputs.
                    intent.putExtra("isType", isType4);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("isCelsius", isCelsius);
                    startActivity(intent);
                    finish();
                    return null;
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // It finishes directly instead of calling super, so no other back handling runs.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showLoading(String content) {
        // Closing any previous dialog first keeps exactly one loading dialog on screen and
        // referenced.
        if (null != loadingAlert) {
            dismissLoading();
        }
        // Because the dialog is non-cancelable, Back cannot close it while the request is pending.
        // Only `dismissLoading` in the callback removes it.
        loadingAlert = new AlertDialog.Builder(this)
                .setMessage(content)
                .setCancelable(false)
                .show();
    }

    private void dismissLoading() {
        // With no dialog showing, this is a no-op, so repeated calls do nothing extra.
        if (loadingAlert == null) {
            return;
        }
        loadingAlert.dismiss();
        loadingAlert = null;
    }
}
