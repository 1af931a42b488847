/*
 * Handles the result of a program request: an error goes straight to the caller. Otherwise the
 * datapoint's creation time is stored as the last request time, and the program for the same day,
 * device and type is read back, with that read's result forwarded.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.moudle.NorsaTraDevice

internal class ProgramHelperCompanionReqProgramWithGetProgramClosure(private val callback: (Exception?) -> Unit, private val day: Int, private val device: NorsaTraDevice, private val type: Int) :
        (AylaDatapoint<Number>?, Exception?) -> Unit {
    override fun invoke(datapoint: AylaDatapoint<Number>?, exception: Exception?) {
        if (exception != null) {
            this.callback(exception)
        } else {
            // A null datapoint or a missing creation time stores 0.
            ProgramHelper.lastRequestTime = datapoint?.createdAt?.time ?: 0
            // Reads the program back after the request was accepted
            ProgramHelper.getProgram(day, device, type, 5) {
                Log.d("ProgramHelper", "reqProgramWithGetProgram: $it")
                callback(it)
            }
        }
    }
}
