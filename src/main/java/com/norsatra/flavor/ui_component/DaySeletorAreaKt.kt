/*
 * Declares a private log tag for the day selector component.
 */
@file:JvmName("DaySeletorAreaKt")

package com.norsatra.flavor.ui_component

private const val TAG = "DaySeletorArea"
