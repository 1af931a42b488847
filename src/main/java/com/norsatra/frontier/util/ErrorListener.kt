/*
 * Callback interface that receives a failure as an Exception.
 */
package com.norsatra.frontier.util

interface ErrorListener {
    fun onError(
        error: Exception
    )
}
