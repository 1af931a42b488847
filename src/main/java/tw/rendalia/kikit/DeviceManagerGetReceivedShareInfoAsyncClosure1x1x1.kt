/*
 * Function object that resumes the held continuation with the device list it receives, returning
 * that list to the suspended caller.
 */
package tw.rendalia.kikit

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import tw.rendalia.kikit.model.NorsaTraDevice

internal class DeviceManagerGetReceivedShareInfoAsyncClosure1x1x1(private val cont: Continuation<List<NorsaTraDevice>>) : (List<NorsaTraDevice>) -> Unit {

    override fun invoke(deviceList: List<NorsaTraDevice>) {
        cont.resume(deviceList)
    }
}
