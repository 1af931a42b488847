/*
 * Success path of setting a device type: logs the device id and type, then reports completion with
 * a null error.
 */
package tw.rendalia.kikit

import android.util.Log
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramHelperCompanionSetDeviceTypeClosure(
    private val device: NorsaTraDevice,
    private val type: Int,
    private val callback: (Exception?) -> Unit
) : () -> Unit {
    override fun invoke() {
        Log.d("ProgramHelper", "set device type: ${device.id} $type error")
        callback(null)
    }
}
