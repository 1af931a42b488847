/*
 * Runnable that performs one retry of `getProgram` with the retry count lowered by one.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.norsatra.frontier.moudle.NorsaTraDevice

private const val TAG = "ProgramHelper"

class ProgramHelperCompanionGetProgramClosure2(
    private val retryCount: Int,
    private val day: Int,
    private val device: NorsaTraDevice,
    private val type: Int,
    private val callback: (Exception?) -> Unit
) : Runnable {
    override fun run() {
        Log.d(TAG, "start retry $retryCount")
        // The same callback is passed on, so the retry's result still reaches the first caller.
        ProgramHelper.getProgram(day, device, type, retryCount - 1, callback)
    }
}
