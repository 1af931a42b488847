/*
 * Declares the public device-id extra key plus file-private constants for name, delay and logging.
 */
package com.norsatra.flavor.activity

const val DEVICE_ID: String = "DEVICE_ID"


private const val DEVICE_NAME: String = "DEVICE_NAME"

private const val EXIT_APP_DELAYED_TIME = 2000

private const val TAG = "DeviceActivity"
