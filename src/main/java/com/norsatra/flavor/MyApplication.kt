/*
 * Application for this flavor: after the shared setup, it starts ApplicationHelper with the OEM
 * model string and registers a need-login listener with an empty body.
 */
package com.norsatra.flavor

import com.norsatra.frontier.R
import tw.rendalia.kikit.AccountManager
import tw.rendalia.kikit.ApplicationHelper

class MyApplication: com.norsatra.frontier.MyApplication() {

    override fun onCreate() {
        super.onCreate()

        ApplicationHelper.onCreate(this, getString(R.string.oem_model))

        // Login requests are ignored here
        AccountManager.setOnNeedLoginListener {
        }

    }

}
