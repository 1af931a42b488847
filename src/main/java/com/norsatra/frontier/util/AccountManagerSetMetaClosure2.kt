/*
 * Handles a failed datum create by retrying it as an update when the key is taken, otherwise
 * passing the error to the callback.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.AylaSessionManager
import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerSetMetaClosure2(
    private val sessionManager: AylaSessionManager,
    private val key: String,
    private val value: String,
    private val callback: (e: AylaError?) -> Unit
): com.aylanetworks.aylasdk.error.ErrorListener {

    override fun onErrorResponse(error: AylaError) {

        // The datum already exists, so update it instead
        if (error.localizedMessage.contains("has already been taken")) {
            // The callback then gets the update's outcome, null or the update's error, not the
            // create error.
            this.sessionManager.updateDatum(
                this.key, this.value, {
                    this.callback.invoke(null)
                },  {
                    this.callback.invoke(it)
                }
            )
        } else {
            this.callback.invoke(error)
        }
    }
}
