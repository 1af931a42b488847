/*
 * Success path of a program request: logs the device id and day, then reports the current
 * wall-clock time in milliseconds with no error.
 */
package tw.rendalia.kikit

import android.util.Log
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionReqProgramClosure(
    private val device: NorsaTraDevice,
    private val day: Int,
    private val callback: (Long?, Exception?) -> Unit
) : () -> Unit {
    override fun invoke() {
        Log.d("ProgramHelper", "set device type: ${device.id} $day error")
        callback(System.currentTimeMillis(), null)
    }

}
