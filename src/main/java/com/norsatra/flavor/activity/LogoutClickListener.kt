/*
 * Shows a confirmation dialog before logging out. Only the positive button acts, handing off to
 * LogoutConfirmListener, which calls the activity's presenter. The negative button has no listener
 * and only dismisses the dialog.
 */
package com.norsatra.flavor.activity

import android.app.AlertDialog
import android.view.View
import com.norsatra.frontier.R

class LogoutClickListener(val activity: DeviceActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.are_you_sure_to_logout))
            .setPositiveButton(R.string.notification_positive_button_text, LogoutConfirmListener(this))
            .setNegativeButton(R.string.notification_negative_button_text, null)
            .show()
    }
}
