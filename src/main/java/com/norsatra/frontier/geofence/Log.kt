/*
 * Writes debug messages to android.util.Log under the given tag.
 */
package com.norsatra.frontier.geofence

object Log {
    fun d(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }
}
