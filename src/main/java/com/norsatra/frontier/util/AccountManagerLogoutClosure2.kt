/*
 * Relays a logout failure to an optional listener, swapping the message for the parsed
 * detailMessage while keeping the error type.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerLogoutClosure2(
    private val errorListener: ErrorListener?
): com.aylanetworks.aylasdk.error.ErrorListener {

    override fun onErrorResponse(error: AylaError) {
        this.errorListener?.onError(
            AylaError(error.errorType, error.detailMessage)
        )
    }
}
