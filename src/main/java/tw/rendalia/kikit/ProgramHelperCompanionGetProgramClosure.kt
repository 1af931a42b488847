/*
 * When run, logs the current retry count and calls getProgram again with one retry fewer, passing
 * day, device, type and callback through unchanged.
 */
package tw.rendalia.kikit

import android.util.Log
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionGetProgramClosure(
    private val retryCount: Int,
    private val day: Int,
    private val device: NorsaTraDevice,
    private val type: Int,
    private val callback: (Exception?) -> Unit
) : Runnable {
    override fun run() {
        Log.d("ProgramHelper", "start retry $retryCount")
        ProgramHelper.getProgram(day, device, type, retryCount - 1, callback)
    }
}
