package com.norsatra.flavor

import android.app.Application
import com.norsatra.frontier.R
import tw.rendalia.kikit.AccountManager
import tw.rendalia.kikit.ApplicationHelper

class MyApplication: Application() {

    override fun onCreate() {
        super.onCreate()

        ApplicationHelper.onCreate(this, getString(R.string.oem_model))

        // Login requests are ignored here
        AccountManager.setOnNeedLoginListener {
        }

    }

}
