/*
 * Holds a file-private log tag string for the conversion screen.
 */
package com.norsatra.flavor.activity

private const val TAG = "ConversionActivity"
