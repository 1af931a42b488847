/*
 * Function object that resumes the held continuation with the exception it receives, so the
 * suspended caller sees it thrown.
 */
package tw.rendalia.kikit

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

import tw.rendalia.kikit.model.NorsaTraDevice

internal class DeviceManagerGetReceivedShareInfoAsyncClosure1x1x2(private val cont: Continuation<List<NorsaTraDevice>>) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        cont.resumeWithException(error)
    }
}
