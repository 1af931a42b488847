/*
 * Sends a password reset failure to the success or the error listener, depending on its text.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerResetPasswordClosure2(
    private val successListener: SuccessListener<Void>?,
    private val errorListener: ErrorListener?
): com.aylanetworks.aylasdk.error.ErrorListener {

    /**
     * The check runs on detailMessage: the parsed JSON error text, or the raw message if parsing
     * fails.
     */
    override fun onErrorResponse(error: AylaError) {

        // A "404" in the detail message is reported as success
        if (error.detailMessage?.contains("404") == true) {
            this.successListener?.onSuccess()
        } else {
            this.errorListener?.onError(
                AylaError(error.errorType, error.detailMessage)
            )
        }
    }
}
