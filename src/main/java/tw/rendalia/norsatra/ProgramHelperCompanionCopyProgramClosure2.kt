/*
 * Writes the program string to the device and, only if that succeeds, reads the program back. The
 * optional callback then gets one final result: an exception, or null.
 */
package tw.rendalia.norsatra

import com.norsatra.frontier.moudle.NorsaTraDevice
import kotlinx.coroutines.CoroutineScope

class ProgramHelperCompanionCopyProgramClosure2(
    private val device: NorsaTraDevice,
    private val sValue: String,
    private val callback: ProgramHelper.Callback?,
    private val copySrc: Int,
    private val type: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A non-null awaited result means the write failed. The callback gets that exception and
        // the early return skips the read-back.
        ProgramHelper.writeProgramAsync(device, sValue).await()?.let { exception ->
            callback?.invoke(exception)
            return
        }

        // Read the copied program back so the local state matches the device
        val exception = ProgramHelper.getProgramAsync(copySrc, device, type, 5).await()
        // The callback gets null or the read-back's exception.
        callback?.invoke(exception)
    }
}
