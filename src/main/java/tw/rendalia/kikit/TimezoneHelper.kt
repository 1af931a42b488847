package tw.rendalia.kikit

import java.util.Calendar
import java.util.TimeZone
import tw.rendalia.kikit.model.NorsaTraDevice

class TimezoneHelper {
    companion object {
        /**
         * The device's current time in its own time zone:
         * (day of week 1 = Monday .. 7 = Sunday, hour, minute, second, error).
         */
        @JvmStatic
        fun getDeviceTime(device: NorsaTraDevice, completion: (Int?, Int?, Int?, Int?, Exception?) -> Unit) {
            val tzId = device.timeZoneId
            if (tzId.isNullOrEmpty()) {
                completion(null, null, null, null, Exception("device has no time zone"))
                return
            }
            val c = Calendar.getInstance(TimeZone.getTimeZone(tzId))
            val dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
            completion(dayOfWeek, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), null)
        }
    }
}
