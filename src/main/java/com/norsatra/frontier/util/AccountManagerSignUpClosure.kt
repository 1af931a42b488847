/*
 * Hands the user returned by sign-up to an optional success listener, passing it on even when
 * null.
 */
package com.norsatra.frontier.util

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaUser

internal class AccountManagerSignUpClosure(
    private val successListener: SuccessListener<AylaUser>?
): Response.Listener<AylaUser> {

    override fun onResponse(response: AylaUser?) {
        this.successListener?.onSuccess(response)
    }
}
