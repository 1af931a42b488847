/*
 * Declares file-private time-of-day bounds, from 0:00 to 23:50, and a tag string.
 */
package com.norsatra.flavor.activity

private const val START_HOUR = 0
private const val START_MINUTE = 0
private const val END_HOUR = 23
private const val END_MINUTE = 50
private const val TAG = "ProgramSettingActivity"
