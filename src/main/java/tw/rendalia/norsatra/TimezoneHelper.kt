/*
 * Reads the current time in a device's time zone and packs it into one integer. getDeviceTime
 * fetches only the device's zone id, then reads day of week, hour, minute and second in that zone.
 * getTimezone turns the four values into two-digit hex parts and parses them back as one number.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaTimeZone
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.norsatra.frontier.moudle.NorsaTraDevice
import java.util.Calendar
import java.util.TimeZone

class TimezoneHelper {
    companion object {
        const val TAG : String = "TimezoneHelper"

        fun toTwoDigitalHex(v: Int): String {
            // Only values below 16 are padded, so 9 gives "09" and 30 gives "1e"; values of 256 or
            // more give three or more digits.
            if (v < 16) return "0" + Integer.toHexString(v)
            return Integer.toHexString(v)
        }

        public fun hexToDecimal(v: String): Int {
            return Integer.parseInt(v, 16)
        }

        /**
         * 取得device現在的時間
         * (int day, int hour, int min, int sec)
         */
        @JvmStatic
        fun getDeviceTime(device: NorsaTraDevice, completion: (Int?, Int?, Int?, Int?, Exception?) -> Unit) {
            device.aylaDevice.fetchTimeZone(object: Response.Listener<AylaTimeZone> {
                override fun onResponse(response: AylaTimeZone) {
                    val tzID = response.tzId

                    Log.d(TAG, "tz id: $tzID")

                    // The time comes from the phone's own clock, shifted into the device's zone.
                    // An unknown id makes TimeZone.getTimeZone fall back to GMT.
                    val c = Calendar.getInstance()
                    val tz = TimeZone.getTimeZone(tzID)
                    c.setTimeZone(tz)

                    var dayOfWeek = c.get(Calendar.DAY_OF_WEEK)
                    val hour = c.get(Calendar.HOUR_OF_DAY)
                    val min = c.get(Calendar.MINUTE)
                    val sec = c.get(Calendar.SECOND)

                    // Calendar counts from Sunday = 1 in every locale; the device from Monday = 1
                    dayOfWeek--
                    if (dayOfWeek == 0) dayOfWeek = 7

                    Log.d(TAG, "$dayOfWeek,$hour,$min,$sec")

                    completion(dayOfWeek, hour, min, sec, null)

                }

            }, object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.d(TAG, "error: ${error.message}")
                    completion(null, null, null, null, error)
                }
            })
        }


        /**
         * 將星期、秒、分、時組成十六進位字串後轉成十進位回傳
         */
        @JvmStatic
        fun getTimezone(device: NorsaTraDevice, successBlock: (Int) -> Unit, inFailureBlock: (Exception) -> Unit) {
            getDeviceTime(device) { day, hour, min, sec, tx_error ->
                tx_error?.let {
                    inFailureBlock(tx_error)
                    return@getDeviceTime
                }

                // These values are non-null here because getDeviceTime passes either all four
                // values or only an error.
                val hex_day = toTwoDigitalHex(day!!)
                val hex_hour = toTwoDigitalHex(hour!!)
                val hex_min = toTwoDigitalHex(min!!)
                val hex_sec = toTwoDigitalHex(sec!!)

                // The order is day, second, minute, hour. Day 3 at 14:05:09 gives
                // "03"+"09"+"05"+"0e" = "0309050e".
                val hexString = "$hex_day$hex_sec$hex_min$hex_hour"
                // That string parses to 50922766. With the day at most 7, the eight hex digits
                // stay below 0x80000000, so parseInt does not overflow.
                val decimal = hexToDecimal(hexString)

                val tzID = "hex:$hexString), dec:$decimal)"
                print(tzID)
                successBlock(decimal)
            }
        }
    }
}
