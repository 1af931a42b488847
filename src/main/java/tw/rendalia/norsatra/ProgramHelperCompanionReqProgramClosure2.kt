/*
 * Adapter that turns a single-datapoint result into the two-argument callback form, with the error
 * set to null.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.moudle.NorsaTraDevice

private const val TAG = "ProgramHelper"

class ProgramHelperCompanionReqProgramClosure2(
    private val device: NorsaTraDevice,
    private val day: Int,
    private val callback: (AylaDatapoint<Number>?, Exception?) -> Unit
) : Function1<AylaDatapoint<Any>?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(datapoint: AylaDatapoint<Any>?) {
        Log.d(TAG, "set device type: ${device.dsn} $day error")
        // Type erasure means the generic argument is not checked here. A non-numeric value only
        // shows up when the callback reads it.
        this.callback(datapoint as AylaDatapoint<Number>, null)
    }
}
