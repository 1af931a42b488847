package com.norsatra.flavor.activity

private const val TEMP_TEXT_ENABLE_COLOR = -1
private const val TEMP_TEXT_DISABLE_COLOR = -5131855
private const val DEVICE_NAME_BAR_ENABLE_COLOR = -16743734
private const val DEVICE_NAME_BAR_DISABLE_COLOR = -11711155
private const val FUNCTION_BUTTON_TEXT_DISABLE_COLOR = -8355712
private const val PANEL_DISABLE_COLOR = -6710887
private const val TAG = "MainActivity"
