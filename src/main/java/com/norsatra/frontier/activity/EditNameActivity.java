/*
 * Lets the user rename the device held in MyApplication.device2, filling the field from the
 * "deviceName" extra and returning the saved name to the caller. Confirm starts two requests at
 * once: a background task that sets the product name and ignores the outcome, and a handler
 * message that sets the device-name property. A spinner stays up until that property request
 * finishes. Only its success closes the screen with RESULT_OK; its failure shows an error and
 * leaves the screen open.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.Constants;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.ErrorMessageTranslator;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tw.rendalia.norsatra.AlertHelper;

public class EditNameActivity extends Activity {
    private String TAG = "EditNameActivity";
    private View cancelImageButton; // 左上角的取消按鈕
    private View confirmImageButton; // 右上角的確認按鈕
    /**
     * Static, so every instance of this screen shares one name that outlives the screen; confirm
     * sets it, and the property request and the result Intent both read it.
     */
    static public String deviceName; // 裝置名稱
    private EditText deviceNameCustomTextView; // 設定裝置名稱輸入框

    /**
     * These are filled from the extras below but are not read anywhere else in this class.
     */
    private String setUpValue;
    private String calibrationState;
    private String startTemp;
    private String endTemp;
    private boolean isCelsius;
    private MyApplication myApplication;


    private SafeProgressDialog mProgress;

    /**
     * Passes the device carried in msg.obj to updatedevice_getproerties. It is built without a
     * Looper, so messages run on the thread that constructs the activity.
     */
    private Handler h_updatedevice_getproerties = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NorsaTraDevice device = (NorsaTraDevice) msg.obj;
            updatedevice_getproerties(device,Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.edit_name);
        FirebaseCrashlytics.getInstance().log("enter EditNameActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "EditNameActivity");
        myApplication = (MyApplication) getApplication();
        // With no device the screen stays up but reads no extras and attaches no listeners, so
        // neither button does anything.
        if(myApplication.device2 == null){
            return ;
        }
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        startTemp = intent.getStringExtra("startTemp");
        endTemp = intent.getStringExtra("endTemp");
        calibrationState = intent.getStringExtra("calibrationState");
        setUpValue = intent.getStringExtra("setUpValue");
        isCelsius = getIntent().getBooleanExtra("isCelsius", true);
        findViewsById(); // 尋找元件
        setOnListener(); // 設定監聽事件


        // A null or empty name leaves the field and the confirm button as the layout defines them,
        // because the text watcher only fires on later changes.
        if (!"".equals(deviceName) && deviceName != null) {
            deviceName = deviceName.trim();
            // 當裝置名稱為舊型號名稱，改用預設裝置名稱
            if ("TH-1252".equals(deviceName.replaceAll("í", ""))) {
                deviceName = getString(R.string.default_device_name);
            }
            // Because this runs after the text watcher is attached, it also triggers
            // afterTextChanged, which shows the confirm button.
            deviceNameCustomTextView.setText(deviceName.trim());
        }

    }

    // 尋找元件
    private void findViewsById() {
        cancelImageButton = findViewById(R.id.cancel_image_button);
        confirmImageButton = findViewById(R.id.confirm_image_button);
        deviceNameCustomTextView = findViewById(R.id.device_name_text_view);
    }

    // 設定監聽事件
    private void setOnListener() {
        // 監聽 Edit Text 的輸入改變事件
        deviceNameCustomTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // 當編輯完成時，需驗證是否有輸入裝置名稱，如果裝置名稱為空則無法按下
            // 按鈕，如果有輸入裝置名稱才能按下按鈕。
            @Override
            public void afterTextChanged(Editable editable) {
                // Blank input hides confirm instead of disabling it. Text made only of spaces
                // still shows it, and confirm then trims that to an empty name.
                if (TextUtils.isEmpty(editable.toString())) {
                    // 右上角的按鈕不能按下
                    confirmImageButton.setVisibility(View.INVISIBLE);
                } else {
                    // 右上角的按鈕可以按下
                    confirmImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // 取消按鈕監聽事件
        cancelImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed(); // 將頁面回到上一頁
            }
        });
        // 確認按鈕監聽事件
        confirmImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceName = deviceNameCustomTextView.getText().toString().trim();

                mProgress = new SafeProgressDialog(EditNameActivity.this);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(getResources().getText(R.string.load));
                mProgress.setCancelable(false);
                mProgress.show();
                HashMap<String, String> propertiesMap = new HashMap<>();
                propertiesMap.put("names", Constants.DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME);
                // The task and the message below are sent one after the other without waiting, so
                // the product-name and property requests are not ordered against each other.
                new ModifyProductNameTask(myApplication.device2,deviceName).execute();
                Message msg = h_updatedevice_getproerties.obtainMessage(1,myApplication.device2);
                h_updatedevice_getproerties.sendMessage(msg);

            }

        });
    }

    // 將頁面回到上一頁
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Swaps any spinner still showing for a new one, then writes Key with the current deviceName.
     * On success it returns the name as the "deviceName" extra and finishes; on error it dismisses
     * the spinner and shows the translated message.
     */
    private void updatedevice_getproerties(NorsaTraDevice device, String Key) {
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.load));
        mProgress.setCancelable(false);
        mProgress.show();

        device.setProperty(Key, deviceName, datapoint -> {
            Intent intent2 = new Intent();
            intent2.putExtra("deviceName",deviceName);
            setResult(Activity.RESULT_OK,intent2);
            finish();
                },
                e -> { if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    AlertHelper.showErrorAlert(this, ErrorMessageTranslator.translate(e.getLocalizedMessage()));
                });


    }

    /**
     * The task is static and holds the device and name only weakly, so it keeps no hold on the
     * activity. Both callbacks are empty, so the result of this request never reaches the screen.
     */
    static class ModifyProductNameTask extends AsyncTask<Void, Void, Void> {

        WeakReference<NorsaTraDevice> deviceRef;
        WeakReference<String> nameRef;

        ModifyProductNameTask(NorsaTraDevice device, String newName) {
            this.deviceRef = new WeakReference<>(device);
            this.nameRef = new WeakReference<>(newName);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deviceRef.get().setProductName(nameRef.get(),
                    result -> {
                    },
                    error -> {
                    });
            return null;
        }
    }

    /**
     * Dismissing here keeps a spinner from staying on screen once the activity leaves the
     * foreground, for example after finish on success.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }
}
