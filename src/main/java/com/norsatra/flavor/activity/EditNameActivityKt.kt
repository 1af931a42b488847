/*
 * Declares a file-private log tag constant for the name editing screen.
 */
package com.norsatra.flavor.activity

private const val TAG = "EditNameActivity"
