/*
 * Every day shares one programSetting, whose dayOfWeek is overwritten before each encode. Each day
 * is written and then read back before the next day starts, so the first failure ends the loop and
 * later days are left untouched.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.norsatra.frontier.moudle.DeviceDetail
import com.norsatra.frontier.moudle.NorsaTraDevice
import kotlinx.coroutines.CoroutineScope

// Writes the program for each day, reads it back, and reports the first failure
internal class ProgramHelperCompanionSetTypeAProgramWithClosure(private val days: List<Int>, private val programSetting: ProgramHelper.ProgramSetting, private val deviceDetail: DeviceDetail, private val device: NorsaTraDevice,
                                       private val callback: ProgramHelper.Callback?, private val type: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (day in days) {
            programSetting.dayOfWeek = day
            // Legacy-format devices use the base encoding. Other devices need the setting to be a
            // HeatCoolProgramSetting, and the cast throws if it is not.
            val value = if (deviceDetail.isLegacyProgramFormat) {
                programSetting.toHexString()
            } else {
                (programSetting as ProgramHelper.HeatCoolProgramSetting).toHexString()
            }
            Log.d("ProgramHelper", "write value $programSetting")
            val e = ProgramHelper.writeProgramAsync(device, value).await()
            if (e != null) {
                // This returns early, so the final null callback is skipped; with no callback it
                // is a plain return.
                return callback?.invoke(e) ?: Unit
            }
            val exception = ProgramHelper.getProgramAsync(day, device, type, 5).await()
            if (exception != null) {
                return callback?.invoke(exception) ?: Unit
            }
        }
        // An empty days list reaches here at once and reports success.
        callback?.invoke(null)
    }
}
