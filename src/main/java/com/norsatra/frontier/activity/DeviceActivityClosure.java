/*
 * Handles a pick from a dialog list over DeviceActivity by its index. The first two items set BLE
 * on or off in SetupManager and move on to SearchActivity, and the third opens the pairing-mode
 * help link.
 */
package com.norsatra.frontier.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norsatra.frontier.R;

import tw.rendalia.norsatra.SetupManager;

class DeviceActivityClosure implements DialogInterface.OnClickListener {

    final DeviceActivity activity;

    DeviceActivityClosure(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Items 0 and 1 finish the activity after starting the search, so back does not come here.
        // Item 2 leaves it open beneath the viewer, and any other index does nothing.
        switch (i) {
            case 0 -> {
                SetupManager.getInstance().setBLE(true);
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            case 1 -> {
                SetupManager.getInstance().setBLE(false);
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
            case 2 -> {
                String uriShare = activity.getString(R.string.pairing_mode_selection_help_link);
                Intent share = new Intent(Intent.ACTION_VIEW);
                share.setData(Uri.parse(uriShare));
                activity.startActivity(share);
            }
        }
    }
}
