/*
 * Dialog click handler that, whichever button is pressed, opens DeviceActivity and finishes the
 * DeviceAPSettingActivity it was built with, so that screen is not returned to with back.
 */
package com.norsatra.frontier.activity;

import android.content.DialogInterface;
import android.content.Intent;

class DeviceAPSettingActivityClosure6 implements DialogInterface.OnClickListener {

    final DeviceAPSettingActivity activity;

    DeviceAPSettingActivityClosure6(DeviceAPSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(activity, DeviceActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
