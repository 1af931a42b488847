/*
 * Signals logout success to an optional listener; the empty response is ignored and onSuccess
 * receives no value.
 */
package com.norsatra.frontier.util

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest

internal class AccountManagerLogoutClosure(
    private val successListener: SuccessListener<Void>?
): Response.Listener<AylaAPIRequest.EmptyResponse> {

    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
        this.successListener?.onSuccess()
    }
}
