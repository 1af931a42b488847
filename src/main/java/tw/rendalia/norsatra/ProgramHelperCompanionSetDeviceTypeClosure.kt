/*
 * Success handler for setting a device type: it logs the device's dsn and the type, then reports
 * success to the caller by passing null.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.moudle.NorsaTraDevice

internal class ProgramHelperCompanionSetDeviceTypeClosure(private val device: NorsaTraDevice, private val type: Int, private val callback: (Exception?) -> Unit) :
        (AylaDatapoint<Any>?) -> Unit {
    /**
     * The datapoint is never read, so any value that reaches here counts as success.
     */
    override fun invoke(datapoint: AylaDatapoint<Any>?) {
        Log.d("ProgramHelper", "set device type: ${device.dsn} $type error")
        callback(null)
    }
}
