/*
 * Turns a SuccessListener call into a completion-handler call with the list and no error. A null
 * list throws only when a handler is set.
 */
package tw.rendalia.kikit

import tw.rendalia.kikit.model.NorsaTraDevice

class DeviceManagerGetDeviceListClosure(
    private val completionHandler: ((List<NorsaTraDevice>?, Exception?) -> Unit)?
) : SuccessListener<List<NorsaTraDevice>> {
    override fun onSuccess(obj: List<NorsaTraDevice>?) {
        completionHandler?.invoke(obj!!, null)
    }
}
