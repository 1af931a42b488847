/*
 * Screen operations inherited by every view interface here: a loading indicator, string lookup,
 * toasts and errors built from a resource id, text or exception, screen changes and string extras.
 */
package com.norsatra.flavor.view

import android.content.Intent
import androidx.annotation.StringRes

interface BaseView {
    fun showLoadingProgress()
    fun dismissLoadingProgress()
	fun getString(@StringRes resId: Int): String
    fun showToast(@StringRes resId: Int)
    fun showToast(string: String)
	fun showError(resId: Int)
	fun showError(exception: Exception)
	fun showError(errorMsg: String)
    fun changeScreen(intent: Intent, finishSelf: Boolean)
	fun getStringExtra(name: String): String?
}
