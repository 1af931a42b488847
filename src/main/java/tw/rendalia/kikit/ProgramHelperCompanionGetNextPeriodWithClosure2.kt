/*
 * Resolves a period by index once a preceding step reports completion. Any error is forwarded;
 * otherwise the program for day is requested and the periods of that day are read.
 */
package tw.rendalia.kikit

import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionGetNextPeriodWithClosure2(
    private val callback: (ProgramHelper.Period?, Exception?) -> Unit,
    private val device: NorsaTraDevice,
    private val productType: String,
    private val day: AtomicReference<Int?>,
    private val period: AtomicReference<Int?>
) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        if (error != null) {
            callback(null, error)
            return
        }
        // The request takes day plus one, while the lookup below uses day itself.
        ProgramHelper.reqProgramWithGetProgram(device, productType.toInt(), day.get()!! + 1) {
            if (it != null) {
                callback(null, it)
                return@reqProgramWithGetProgram
            }
            val periodsOfSelectedDay =
                ProgramHelper.getPeroidsOfSelectedDay(
                    device,
                    day.get()!!
                )
            Log.d("ProgramHelper", "periodsOfSelectedDay: ${periodsOfSelectedDay?.size}")
            if (periodsOfSelectedDay == null) {
                callback(null, Exception("periods of selected day == nil"))
                return@reqProgramWithGetProgram
            }
            // period is 1-based: a period of 3 returns element 2.
            callback(periodsOfSelectedDay[period.get()!! - 1], null)
        }
    }
}
