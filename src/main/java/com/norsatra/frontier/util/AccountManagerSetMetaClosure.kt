/*
 * Reports a stored datum as success by calling the callback with a null error; the returned datum
 * itself is ignored.
 */
package com.norsatra.frontier.util

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerSetMetaClosure(
    private val callback: (e: AylaError?) -> Unit
): Response.Listener<AylaDatum> {

    override fun onResponse(response: AylaDatum?) {
        this.callback.invoke(null)
    }
}
