package com.norsatra.flavor.fragment

private const val TAG = "SelectWifiFragment"
