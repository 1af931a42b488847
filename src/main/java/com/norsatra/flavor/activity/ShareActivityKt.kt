/*
 * Log tag named after ShareActivity, private to this file.
 */
package com.norsatra.flavor.activity

private const val TAG = "ShareActivity"
