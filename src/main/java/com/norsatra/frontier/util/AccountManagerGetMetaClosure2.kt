/*
 * Sends an SDK error to a string callback as a null string plus the error.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerGetMetaClosure2(private val callback: (s: String?, e: AylaError?) -> Unit): com.aylanetworks.aylasdk.error.ErrorListener {

    override fun onErrorResponse(error: AylaError) {
        callback.invoke(null, error)
    }
}
