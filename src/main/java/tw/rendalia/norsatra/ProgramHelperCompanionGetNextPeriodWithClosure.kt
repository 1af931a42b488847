/*
 * Takes the result of a time query and finds the next program period after the reported hour and
 * minute. It sets the device type, then fetches and scans the selected day's periods. If no period
 * on that day is later, it moves to the following day and takes its first period. The caller
 * shares `day` and `period` as AtomicReferences, and this closure changes both along the way. The
 * callback gets either a period or an exception; a period and an exception are never delivered
 * together.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.norsatra.frontier.moudle.DeviceDetail
import com.norsatra.frontier.moudle.NorsaTraDevice
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "ProgramHelper"

class ProgramHelperCompanionGetNextPeriodWithClosure(
    private val device: NorsaTraDevice,
    private val productType: String,
    private val day: AtomicReference<Int?>,
    private val callback: (ProgramHelper.Period?, Exception?) -> Unit,
    private val period: AtomicReference<Int?>,
    private val deviceDetail: DeviceDetail
) : Function5<Int?, Int?, Int?, Int?, Exception?, Unit> {
    override operator fun invoke(p1: Int?, hour: Int?, minute: Int?, p4: Int?, exception: Exception?) {
        if (exception != null) {
            callback(null, exception)
            return
        }
        // `productType.toInt()` throws `NumberFormatException` for a non-numeric string. That
        // happens before any callback runs.
        ProgramHelper.setDeviceType(device, productType.toInt()) setType@{ typeError ->
            if (typeError != null) {
                callback(null, typeError)
                return@setType
            }
            // The request gets `day + 1`, while the lookup below uses `day` itself. For example,
            // day 6 requests 7 but reads periods for 6.
            ProgramHelper.reqProgramWithGetProgram(device, productType.toInt(), day.get()!! + 1) { e1 ->
                if (e1 != null) {
                    callback(null, e1)
                    return@reqProgramWithGetProgram
                }
                val periodsOfSelectedDay: Array<ProgramHelper.Period>? =
                    ProgramHelper.getPeroidsOfSelectedDay(device, day.get()!!)
                kotlin.run {
                    Log.d(
                        TAG,
                        "periodsOfSelectedDay: " + if (null == periodsOfSelectedDay) null else periodsOfSelectedDay.size
                    )
                    // Returning here leaves the lambda, so a missing period list ends the search
                    // without trying the next day.
                    if (periodsOfSelectedDay == null) {
                        callback(null, Exception("periods of selected day == nil"))
                        return@reqProgramWithGetProgram
                    }
                    // First period later than the given time on the same day
                    for (next in periodsOfSelectedDay) {
                        val h = next.hour
                        if (h > hour!!) {
                            callback(next, null)
                            // This return exits the whole lambda, so `day` and `period` stay
                            // unchanged when a match is found today.
                            return@reqProgramWithGetProgram
                        }
                        if (hour != null && h == hour) {
                            val m = next.minute
                            if (m > minute!!) {
                                callback(next, null)
                                return@reqProgramWithGetProgram
                            }
                        }
                    }
                    // `period` is one-based; the value 1 is read later as index 0, the first
                    // period of the next day.
                    period.set(1)
                }
                // None left today: take the first period of the following day
                day.set((day.get()!! + 1) % 7)
                Log.d(
                    TAG,
                    "program type: $productType, period: " + deviceDetail.currentProgramPeriod + " next period: " + period.get() + " day: " + day.get()
                )
                ProgramHelper.reqProgramWithGetProgram(device, productType.toInt(), day.get()!! + 1) { e1 ->
                    if (e1 != null) {
                        callback(null, e1)
                    } else {
                        val periodsOfSelectedDay: Array<ProgramHelper.Period>? =
                            ProgramHelper.getPeroidsOfSelectedDay(device, day.get()!!)
                        kotlin.run {
                            Log.d(
                                TAG,
                                "periodsOfSelectedDay: " + if (null == periodsOfSelectedDay) null else periodsOfSelectedDay.size
                            )
                            if (periodsOfSelectedDay == null) {
                                callback(null, Exception("periods of selected day == nil"))
                                return@reqProgramWithGetProgram
                            }
                            // If the next day's array is empty, index 0 throws instead of reaching
                            // the callback.
                            callback(periodsOfSelectedDay[period.get()!! - 1], null)
                        }
                    }
                }
            }
        }
    }
}
