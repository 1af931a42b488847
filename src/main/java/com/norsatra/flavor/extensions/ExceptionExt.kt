/*
 * Turns an exception's message into display text, localizing two wrong-code keys and passing other
 * messages through.
 */
package com.norsatra.flavor.extensions

import android.content.Context

import com.norsatra.frontier.R

fun Exception.toLocalizedErrorMessage(context: Context): String {
    return when(message) {
        "EMAIL_CODE_WRONG", "SMS_CODE_NOT_RIGHT" -> context.getString(R.string.tuya_error_CODE_WRONG)
        else -> message ?: "error code is null"
    }
}
