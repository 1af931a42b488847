/*
 * Turns an ErrorListener call into a completion-handler call with no list and the error.
 */
package tw.rendalia.kikit

import tw.rendalia.kikit.model.NorsaTraDevice

class DeviceManagerGetDeviceListClosure2(
    private val completionHandler: ((List<NorsaTraDevice>?, Exception?) -> Unit)?
) : ErrorListener {
    override fun onError(error: Exception) {
        completionHandler?.invoke(null, error)
    }
}
