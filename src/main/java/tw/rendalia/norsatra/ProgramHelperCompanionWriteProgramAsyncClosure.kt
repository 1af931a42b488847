/*
 * Turns the callback-based writeProgram into a suspending call that coroutine code can await.
 */
package tw.rendalia.norsatra

import com.norsatra.frontier.moudle.NorsaTraDevice
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Suspends until the write callback reports, yielding its error or null
internal class ProgramHelperCompanionWriteProgramAsyncClosure(private val device: NorsaTraDevice, private val value: String) :
        suspend (CoroutineScope) -> Exception? {
    override suspend fun invoke(scope: CoroutineScope): Exception? = suspendCoroutine { cont ->
        ProgramHelper.writeProgram(device, value) {
            // A second callback would make suspendCoroutine throw IllegalStateException.
            cont.resume(it)
        }
    }
}
