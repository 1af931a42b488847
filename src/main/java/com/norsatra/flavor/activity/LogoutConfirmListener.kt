/*
 * When the dialog button is clicked, runs logout on the presenter of the activity held by the
 * click listener.
 */
package com.norsatra.flavor.activity

import android.content.DialogInterface

class LogoutConfirmListener(val listener: LogoutClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        listener.activity.presenter.logout()
    }
}
