/*
 * Declares a file-private tag string and the internal request code that SettingActivity uses for
 * location permission.
 */
package com.norsatra.flavor.activity

private const val TAG = "SettingActivity"

internal const val LOCATION_PERMISSION_REQ_CODE = 1234
