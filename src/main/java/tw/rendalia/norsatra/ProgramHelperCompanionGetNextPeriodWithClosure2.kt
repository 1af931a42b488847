/*
 * Runs after the device-type step. An error from that step is forwarded; otherwise it fetches the
 * program for `day + 1` and returns the period at position `period` among `day`'s periods. It only
 * reads the shared `day` and `period` references. Both must be non-null before `invoke`, or `!!`
 * throws.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.norsatra.frontier.moudle.NorsaTraDevice
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "ProgramHelper"

class ProgramHelperCompanionGetNextPeriodWithClosure2(
    private val callback: (ProgramHelper.Period?, Exception?) -> Unit,
    private val device: NorsaTraDevice,
    private val productType: String,
    private val day: AtomicReference<Int?>,
    private val period: AtomicReference<Int?>
) : Function1<Exception?, Unit> {
    override operator fun invoke(exception: Exception?) {
        kotlin.run {
            if (exception != null) {
                this.callback(null, exception)
                return
            }
            // The same offset applies here: the request uses `day + 1` and the lookup uses `day`.
            ProgramHelper.reqProgramWithGetProgram(device, productType.toInt(), day.get()!! + 1) {
                if (it != null) {
                    this.callback(null, it)
                    return@reqProgramWithGetProgram
                }
                val periodsOfSelectedDay: Array<ProgramHelper.Period>? =
                    ProgramHelper.getPeroidsOfSelectedDay(device, day.get()!!)
                kotlin.run {
                    Log.d(
                        TAG,
                        "periodsOfSelectedDay: " + if (null == periodsOfSelectedDay) null else periodsOfSelectedDay.size
                    )
                    if (periodsOfSelectedDay == null) {
                        this.callback(null, Exception("periods of selected day == nil"))
                        return@reqProgramWithGetProgram
                    }
                    // `period` is one-based, so period 2 selects index 1. A value outside the
                    // array's size throws.
                    this.callback(periodsOfSelectedDay[period.get()!! - 1], null)
                }
            }
        }
    }
}
