/*
 * Finds the program period that follows a given time on the day held in the shared day reference,
 * and rolls over to the first period of the following day when none is left. The chain runs in
 * order: report any incoming error, set the device type, request that day's program, scan its
 * periods, and only on rollover update period and day and request the next day's program. Any
 * error along the way ends the chain with (null, error).
 */
package tw.rendalia.kikit

import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import tw.rendalia.kikit.model.DeviceDetail
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionGetNextPeriodWithClosure(
    val device: NorsaTraDevice,
    val productType: String,
    val day: AtomicReference<Int?>,
    val callback: (ProgramHelper.Period?, Exception?) -> Unit,
    val period: AtomicReference<Int?>,
    val deviceDetail: DeviceDetail
) : (Int?, Int?, Int?, Int?, Exception?) -> Unit {
    /**
     * productType must parse as an Int, because toInt throws NumberFormatException otherwise.
     */
    override fun invoke(first: Int?, hour: Int?, minute: Int?, fourth: Int?, error: Exception?) {
        if (error != null) {
            callback(null, error)
            return
        }
        // the result of setting the type is checked before the program is requested
        ProgramHelper.setDeviceType(device, productType.toInt()) setType@{ typeError ->
            if (typeError != null) {
                callback(null, typeError)
                return@setType
            }
            ProgramHelper.reqProgramWithGetProgram(
                device,
                productType.toInt(),
                day.get()!! + 1
            ) afterRequest@{ requestError ->
                if (requestError != null) {
                    callback(null, requestError)
                    return@afterRequest
                }
                val periodsOfSelectedDay = ProgramHelper.getPeroidsOfSelectedDay(
                    device,
                    day.get()!!
                )
                Log.d("ProgramHelper", "periodsOfSelectedDay: ${periodsOfSelectedDay?.size}")
                if (periodsOfSelectedDay == null) {
                    callback(null, Exception("periods of selected day == nil"))
                    return@afterRequest
                }
                // first period of the day that starts after the given time
                for (i in periodsOfSelectedDay) {
                    // Example at 14:30 with periods 06:00, 14:00, 14:45 and 22:00: the first two
                    // fail both tests, and 14:45 matches the same-hour branch since 45 > 30; a
                    // period at exactly 14:30 would not match.
                    if (i.hour > hour!!) {
                        callback(i, null)
                        return@afterRequest
                    }
                    if (hour != null) {
                        if (i.hour == hour) {
                            if (i.minute > minute!!) {
                                callback(i, null)
                                return@afterRequest
                            }
                        }
                    }
                }
                // none left today: first period of the next day
                period.set(1)
                // Wraps the week: day 6 becomes 0, so the request below asks for day 1.
                day.set((day.get()!! + 1) % 7)

                Log.d(
                    "ProgramHelper",
                    "program type: $productType, period: ${deviceDetail.currentProgramPeriod} next period: ${period.get()} day: ${day.get()}"
                )
                ProgramHelper.reqProgramWithGetProgram(
                    device,
                    productType.toInt(),
                    day.get()!! + 1
                ) nextDay@{ nextDayError ->
                    if (nextDayError != null) {
                        callback(null, nextDayError)
                        return@nextDay
                    }
                    val peroidsOfSelectedDay = ProgramHelper.getPeroidsOfSelectedDay(
                        device,
                        day.get()!!
                    )
                    Log.d("ProgramHelper", "periodsOfSelectedDay: ${peroidsOfSelectedDay?.size}")
                    if (peroidsOfSelectedDay == null) {
                        callback(null, Exception("periods of selected day == nil"))
                        return@nextDay
                    }
                    // period is 1 here, so this returns element 0 and needs a non-empty list for
                    // the new day.
                    callback(peroidsOfSelectedDay[period.get()!! - 1], null)
                }
            }
        }
    }
}
