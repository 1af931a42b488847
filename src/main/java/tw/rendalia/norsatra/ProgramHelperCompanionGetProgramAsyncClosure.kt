/*
 * Turns the callback-based `getProgram` into a suspending call. The coroutine suspends until the
 * callback fires, then returns its exception, or null.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.norsatra.frontier.moudle.NorsaTraDevice
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "ProgramHelper"

class ProgramHelperCompanionGetProgramAsyncClosure(
    private val day: Int,
    private val device: NorsaTraDevice,
    private val type: Int,
    private val retryCount: Int
) : suspend (CoroutineScope) -> Exception? {
    override suspend fun invoke(scope: CoroutineScope): Exception? {
        return suspendCoroutine { continuation ->
            ProgramHelper.getProgram(day, device, type, retryCount) {
                Log.d(TAG, "getProgramAsync return: $it")
                // A continuation from `suspendCoroutine` may be resumed only once. A second
                // callback would throw `IllegalStateException`.
                continuation.resume(it)
            }
        }
    }
}
