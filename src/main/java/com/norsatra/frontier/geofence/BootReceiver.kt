package com.norsatra.frontier.geofence

private const val TAG = "BootReceiver"
