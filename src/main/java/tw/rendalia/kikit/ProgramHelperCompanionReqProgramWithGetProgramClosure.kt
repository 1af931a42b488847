/*
 * Handles a program request's result: an error is forwarded at once; otherwise the time becomes
 * ProgramHelper.lastRequestTime and getProgram runs with five retries.
 */
package tw.rendalia.kikit

import android.util.Log
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionReqProgramWithGetProgramClosure(
    private val callback: (Exception?) -> Unit,
    private val day: Int,
    private val device: NorsaTraDevice,
    private val type: Int
) : (Long?, Exception?) -> Unit {
    override fun invoke(time: Long?, error: Exception?) {
        if (error != null) {
            callback(error)
            return
        }
        // A null time with no error throws here, before any program is fetched.
        time?.let {
            ProgramHelper.lastRequestTime = it
        } ?: throw NullPointerException()
        // The result of getProgram is logged and forwarded unchanged.
        ProgramHelper.getProgram(day, device, type, 5, {
            Log.d("ProgramHelper", "reqProgramWithGetProgram: $it")
            callback(it)
        })
    }
}
