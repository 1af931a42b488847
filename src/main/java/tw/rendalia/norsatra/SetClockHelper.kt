/*
 * Sets a device's temperature format and then its clock, keeping per-device state keyed by dsn.
 * setClock clears the device's flag, writes the format, stamps a start time and asks for fresh
 * device info. When that fetch succeeds, onDatainfoUpdate sends the clock only if the flag is
 * still clear and the info was updated at or after that stamp. sendSetClock then sets the flag, so
 * later info updates for the same device are skipped until setClock runs again. Writes to both
 * maps are guarded by the lock on flags.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.frontier.Constants
import com.norsatra.frontier.moudle.NorsaTraDevice
import java.util.Date

class SetClockHelper {
    companion object {
        val TAG: String = "SetClockHelper"
        /**
         * Per-dsn marker: false once setClock starts, true once the clock has been sent. A missing
         * entry is read as true.
         */
        var flags: HashMap<String, Boolean> = HashMap()
        /**
         * Time the temperature format write succeeded for each dsn; device info updated before
         * this time is treated as stale.
         */
        var startTime: HashMap<String, Date> = HashMap()

        /**
         * Set temp format (C / F), then set clock once the device info has been updated
         */
        fun setClock(device: NorsaTraDevice, callback: ((Exception?) -> Void?)?) {
            Log.d(TAG, "setClock")
            val dsn = device.dsn

            // Clearing first lets the next fresh device-info update trigger one clock send.
            clearSetClockFlag(dsn)
            val tempFormat = device.deviceDetail.getTempFormat()
            device.setProperty(Constants.DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT, tempFormat, {
                synchronized(flags) { startTime[dsn] = Date() }
                Log.d(TAG, "sendReqDeviceInfo Success, now: $startTime")
                FirebaseCrashlytics.getInstance().log("sendReqDeviceInfo Success, now: $startTime")

                device.fetchProperties(listOf(Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO), {
                    onDatainfoUpdate(device)
                }, {
                    FirebaseCrashlytics.getInstance().log("set temp format error $it no retry")
                })
                // The callback reports only the format write. It runs right after the info fetch
                // is started, not after the clock is set.
                callback?.let { it(null) }
            }, { error: Exception ->
                callback?.let { it(error) }
            })
        }

        fun onDatainfoUpdate(device: NorsaTraDevice) {
            Log.d(TAG, "onDatainfoUpdate")
            // Runs on a new thread. The flag check and sendSetClock share one lock, so two
            // concurrent updates cannot both send the clock.
            Thread(Runnable {
                val dsn = device.dsn
                synchronized(flags) {
                if (isSendSetClock(dsn)) {
                    Log.d(TAG, "onDatainfoUpdate skip $dsn")
                    return@Runnable
                }

                val start = startTime[dsn]
                val property = device.getProperty(Constants.DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO)
                val updateAt = property?.dataUpdatedAt
                if (start == null || updateAt == null) {
                    Log.d(TAG, "start == null || updateAt == null")
                    FirebaseCrashlytics.getInstance().log("onDatainfoUpdate: start == null || updateAt == null")
                    return@Runnable
                }
                Log.d(TAG, "updateAt: $updateAt, (${property?.lastUpdateSource}), startAt: $start")
                // before is strict: info stamped 10:00:01 with start 10:00:02 returns here, while
                // 10:00:02 or later goes on.
                if (updateAt.before(start)) {
                    // device info is older than the request, wait for a newer update
                    return@Runnable
                }
                sendSetClock(device)
                }
            }).start()
        }

        fun sendSetClock(device: NorsaTraDevice) {
            Log.d(TAG, "sendSetClock")
            val dsn = device.dsn
            // The flag is set before the timezone lookup, so a failed lookup or clock write is not
            // retried by later info updates.
            setSetClockFlag(dsn)

            TimezoneHelper.getTimezone(device, {
                device.setProperty(Constants.DEVICE_PROPERTIES_KEY_SET_CLOCK, it, {
                    Log.d(TAG, "complete set clock")
                }, { error: Exception ->
                    FirebaseCrashlytics.getInstance().log("set clock error $error no retry")
                })
            }, {
                Log.d(TAG, "get timezone failure")
                FirebaseCrashlytics.getInstance().log("get timezone failure")
            })
        }

        private fun clearSetClockFlag(dsn: String) {
            Log.d(TAG, "clearSetClockFlag for $dsn")
            synchronized(flags) { flags[dsn] = false }
        }

        private fun setSetClockFlag(dsn: String) {
            Log.d(TAG, "setSetClockFlag for $dsn")
            synchronized(flags) { flags[dsn] = true }
        }

        private fun isSendSetClock(dsn: String): Boolean {
            // An absent dsn yields true, so a device never passed through setClock is skipped. The
            // only caller holds the flags lock.
            return flags[dsn] ?: true
        }
    }
}
