/*
 * Pairing runs in two calls in a fixed order. requireAddDeviceToken finds the first home the user
 * owns, asks HomeManager for a pairing token for it, and on success stores the token, SSID and
 * password in companion fields. connectDevice later hands those stored values to
 * HomeManager.pairDevice. Each call shows the loading indicator and hides it again on each result
 * path the code handles, before onComplete or showError. onDestroy stops the pairing.
 */
package com.norsatra.flavor.presenter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.norsatra.flavor.view.PairDeviceView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.rendalia.kikit.HomeManager

/**
 * Timeout passed to pairDevice on each connectDevice call.
 */
private const val PAIRING_TIMEOUT_IN_SECOND = 100L

/**
 * Gets a pairing token for the user's home (SelectWifiFragment), then pairs a device with it
 * (PairingFragment). The two fragments have their own presenters, so the token and the Wi-Fi
 * credentials are kept for the whole pairing.
 */
class PairDevicePresenter(private val view: PairDeviceView) : BasePresenter() {

    fun requireAddDeviceToken(ssid: String, password: String) {
        view.showLoadingProgress()
        CoroutineScope(Dispatchers.Main).launch {
            val home = try {
                // Takes the first home the user owns. A failing await ends in the catch, which
                // reports the error.
                HomeManager.getInstance().homeListAsync.await().firstOrNull { it.isOwner }
            } catch (e: Exception) {
                view.dismissLoadingProgress()
                view.showError(e)
                return@launch
            }
            // An empty list or no owned home leaves nothing to request a token for.
            if (home == null) {
                view.dismissLoadingProgress()
                view.showError(Exception("no home to add the device to"))
                return@launch
            }
            HomeManager.getInstance().requireAddDeviceToken(home.id, { newToken ->
                token = newToken
                // Qualified with Companion because the parameters shadow the fields; the values
                // are stored only when a token arrives.
                Companion.ssid = ssid
                Companion.password = password
                view.dismissLoadingProgress()
                view.onComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    fun connectDevice(context: Context, ezMode: Boolean) {
        view.showLoadingProgress()
        // Values not stored yet are sent as empty strings.
        HomeManager.getInstance().pairDevice(token.orEmpty(), ssid.orEmpty(), password.orEmpty(), ezMode,
            PAIRING_TIMEOUT_IN_SECOND, context, {
                // The token is used for one successful pairing only, while SSID and password stay
                // stored.
                token = null
                view.dismissLoadingProgress()
                view.onComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
    }

    @Suppress("DEPRECATION")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Runs only while the presenter observes a lifecycle.
        HomeManager.getInstance().stopPairing()
    }

    companion object {
        private var token: String? = null
        private var ssid: String? = null
        private var password: String? = null
    }
}
