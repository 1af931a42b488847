/*
 * Shows the users a device is shared with in a horizontal list, lets the user add a share by
 * typing an e-mail address in a dialog, and remove one by long-pressing it. The device is
 * myApplication.device2, and every change goes through its asynchronous getShareList, shareWith
 * and deleteShare calls. Each call is covered by a non-cancelable spinner that both callbacks
 * dismiss. After a successful add or delete, pressing the confirmation alert's button reloads the
 * list. The reload replaces sharedUserList and refreshes the count label and the adapter, which
 * reads that list directly.
 */
package com.norsatra.frontier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaShare;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsatra.frontier.MyApplication;
import com.norsatra.frontier.R;
import com.norsatra.frontier.Util;
import com.norsatra.frontier.ViewHolder;
import com.norsatra.frontier.util.AylaSystemUtils;
import com.norsatra.frontier.view.CustomTextView;
import com.norsatra.frontier.view.HorizontalListView;
import com.norsatra.frontier.view.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import tw.rendalia.norsatra.AlertHelper;

public class ShareActivity extends Activity {

    private HorizontalListView shareListView;

    /**
     * The only store of shares: read by ShareListAdapter and the long-press handler, and replaced
     * as a whole by each successful load.
     */
    private List<AylaShare> sharedUserList = new ArrayList<>();

    private ShareListAdapter shareListAdapter;

    private ImageButton backImageButton;

    private ImageView imageviewDeviceShareAdd;

    /**
     * Taken from the launching intent's "deviceName" extra; while it is null, long-press deletion
     * does nothing.
     */
    private String deviceName;

    private TextView countTextView;

    private MyApplication myApplication;

    /**
     * Holds the spinner of the latest request, since each request creates a new one; onPause and
     * the callbacks dismiss whichever is current.
     */
    private SafeProgressDialog mProgress;

    /**
     * Reassigned each time the add dialog is built; dismissKeyboard uses its window token, so it
     * must only run after the dialog has been opened.
     */
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.restartAppIfPermissionIsRevoked(this);
        Util.displayStatusBar(getWindow());
        setContentView(R.layout.share);
        FirebaseCrashlytics.getInstance().log("enter ShareActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "ShareActivity");

        // If there is no device, the early return leaves the layout shown but with no views looked
        // up, no listeners, no adapter and no load.
        myApplication = (MyApplication) getApplication();
        if (myApplication.device2 == null) {// no current device: skip setting up the screen
            return;
        }
        deviceName = getIntent().getStringExtra("deviceName");
        // Must run before setOnListener and showCount, which use the fields it fills.
        findViewsById();
        setOnListener();
        shareListAdapter = new ShareListAdapter(this);
        shareListView.setAdapter(shareListAdapter);
        // The list is still empty here, so the count label starts INVISIBLE until the first load
        // returns.
        showCount(sharedUserList);
        shareListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline, no dialog is shown; an error alert appears and the press still counts
                // as handled (true).
                if (AylaSystemUtils.networkIsReachable(ShareActivity.this)) {
                    // The position indexes sharedUserList directly, matching the adapter's
                    // position-based ids.
                    final AylaShare aylaShare = sharedUserList.get(position);
                    final String message = getResources().getString(R.string.device_delete_share_message);
                    // Without a deviceName the handler returns false, so the long press is not
                    // consumed and nothing is shown.
                    if (deviceName != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                        builder.setTitle(R.string.device_delete_share_title);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs only after confirmation; Cancel has a null
                                // listener and just closes the dialog.
                                deleteDeviceShare(aylaShare);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_cancel, null);
                        builder.create().show();
                    } else {
                        return false;
                    }
                } else {
                    AlertHelper.showErrorAlert(ShareActivity.this, R.string.device_delete_share_error);
                }
                return true;
            }

        });
        getAndDisplayDeviceShares();
    }

    /**
     * Shows a spinner and fetches the device's shares. On success the spinner is dismissed and the
     * list is replaced, then the count and rows refresh. A null result only dismisses the spinner
     * and keeps the previous list. A failure shows a generic error alert.
     */
    private void getAndDisplayDeviceShares() {
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.load));
        mProgress.setCancelable(false);
        mProgress.show();

        myApplication.device2.getShareList(share -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            if (share == null) {
                return;
            }
            // Clearing before addAll keeps shares from earlier loads from piling up: reloading
            // three shares twice still shows 3, not 6.
            sharedUserList.clear();
            sharedUserList.addAll(share);
            showCount(sharedUserList);
            // Must follow the list change so the HorizontalListView asks getCount and getView
            // again.
            shareListAdapter.notifyDataSetChanged();
        }, error -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            AlertHelper.showErrorAlert(ShareActivity.this, getString(R.string.device_get_shares_fail));
        });
    }

    private void findViewsById() {
        shareListView = findViewById(R.id.share_list_view);
        backImageButton = findViewById(R.id.back_image_button);
        imageviewDeviceShareAdd = findViewById(R.id.imageview_device_share_add);
        countTextView = findViewById(R.id.count_text_view);
    }

    private void setOnListener() {
        imageviewDeviceShareAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // A fresh dialog view is inflated on every tap, so nameEdit always points at the
                // EditText of the newest dialog.
                View view = inflater.inflate(R.layout.device_share_edit, null);
                nameEdit = view.findViewById(R.id.nameEdit);
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this)
                        .setTitle(R.string.device_share_title)
                        .setView(view)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validateAndAddShare((AlertDialog) dialog, view);
                            }
                        });
                builder.show();
            }

            private void cancelDialog(AlertDialog dialog, View view) {
                dialog.cancel();
            }

            private void validateAndAddShare(AlertDialog dialog, View view) {
                dialog.cancel();
                String name = nameEdit.getText().toString();
                if (name.isEmpty()) {
                    AlertHelper.showErrorAlert(ShareActivity.this, R.string.device_share_input_null);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                    // Only allow sharing via email address
                    AlertHelper.showErrorAlert(ShareActivity.this, R.string.login_account_must_be_valid_email);
                } else {
                    dismissKeyboard();
                    addDeviceShare(name, "write");
                }
            }
        });

        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A positive size shows the label with the number, for example 3 becomes "3". Zero makes it
     * INVISIBLE, so it keeps its layout space. Sizes are never negative, so the two branches cover
     * every case.
     */
    private void showCount(List<AylaShare> shared) {
        if (shared.size() > 0) {
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText("" + shared.size());
        } else if (shared.size() == 0) {
            countTextView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Requests a share for the given email with the given right and shows a spinner. On success,
     * the list reloads only when the success alert's button is pressed. On failure, the library
     * error's localized message is shown and the list is left as it was.
     */
    private void addDeviceShare(final String email, final String right) {
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.load));
        mProgress.setCancelable(false);
        mProgress.show();
        String template = getString(R.string.mail_template_share);
        // An empty template resource is passed to shareWith as null rather than as an empty
        // string.
        if (template.equals("")) {
            template = null;
        }
        myApplication.device2.shareWith(email, right, template, share -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            AlertHelper.showAlert(ShareActivity.this, "", getString(R.string.device_share_success), (dialog, which) -> {
                getAndDisplayDeviceShares();
            });
        }, error -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            AlertHelper.showErrorAlert(ShareActivity.this, error.getLocalizedMessage());
        });
    }

    /**
     * Removes the share by its id with a spinner shown. On success the alert's button reloads the
     * list; on failure the error's localized message is shown.
     */
    private void deleteDeviceShare(AylaShare share) {
        mProgress = new SafeProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(getResources().getText(R.string.load));
        mProgress.setCancelable(false);
        mProgress.show();
        myApplication.device2.deleteShare(share.getId(), share1 -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            AlertHelper.showAlert(ShareActivity.this, getString(R.string.device_delete_share_success), null, (dialog, which) -> getAndDisplayDeviceShares());
        }, error -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            AlertHelper.showErrorAlert(ShareActivity.this, error.getLocalizedMessage());
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Hides the keyboard through nameEdit's window token. It also sets the activity window's soft
     * input state to hidden, so the keyboard is not shown when that window regains focus.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the spinner from outliving the visible screen; the callbacks check isShowing
        // first, so a later dismiss is skipped.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Reads sharedUserList itself instead of holding its own copy, which is why the activity calls
     * notifyDataSetChanged after replacing the list.
     */
    private class ShareListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;

        public ShareListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sharedUserList.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the share's user email rather than the AylaShare; getView displays exactly
            // this string.
            return sharedUserList.get(position).getUserEmail();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused when convertView is non-null, but the text view is looked
            // up again and a new holder is tagged on every call.
            ViewHolder holder = new ViewHolder();
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.device_share_item, null);
            }
            holder.deviceNameCustomTextView =
                    (CustomTextView) vi.findViewById(R.id.user_name_text_view);
            vi.setTag(holder);
            String name = getItem(position);
            holder.deviceNameCustomTextView.setText(name);
            return vi;
        }

    }

}
