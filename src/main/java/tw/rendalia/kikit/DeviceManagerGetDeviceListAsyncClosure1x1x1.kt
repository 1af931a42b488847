/*
 * Bridges a list-or-error completion handler to a coroutine. A non-null error resumes it with that
 * exception; otherwise the list is returned, and a null list with no error throws
 * NullPointerException.
 */
package tw.rendalia.kikit

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import tw.rendalia.kikit.model.NorsaTraDevice

internal class DeviceManagerGetDeviceListAsyncClosure1x1x1(private val cont: Continuation<List<NorsaTraDevice>>) : (List<NorsaTraDevice>?, Exception?) -> Unit {
    override fun invoke(deviceList: List<NorsaTraDevice>?, error: Exception?) {
        if (error != null)
            cont.resumeWithException(error)
        else
            cont.resume(deviceList!!)
    }
}
