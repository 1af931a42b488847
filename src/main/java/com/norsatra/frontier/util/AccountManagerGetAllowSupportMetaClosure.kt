/*
 * Adapts a string-and-error callback into a nullable-flag callback, forwarding the error
 * unchanged.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.error.AylaError

internal class AccountManagerGetAllowSupportMetaClosure(
    private val callback: (supportAllowed: Boolean?, e: AylaError?) -> Unit
): (String?, AylaError?) -> Unit {

    override fun invoke(s: String?, e: AylaError?) {
        // Matching is exact and case-sensitive, so "True", " true" or null all yield a null flag.
        when (s) {
            "true" -> callback.invoke(true, e)
            "false" -> callback.invoke(false, e)
            else -> callback.invoke(null, e)
        }
    }
}
