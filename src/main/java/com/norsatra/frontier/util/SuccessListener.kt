/*
 * Generic callback for a successful result, which may be null and defaults to null.
 */
package com.norsatra.frontier.util

interface SuccessListener<T> {
    fun onSuccess(obj: T? = null)
}
