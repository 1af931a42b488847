/*
 * Adapter that sends an error to the two-argument callback, with the datapoint set to null.
 */
package tw.rendalia.norsatra

import com.aylanetworks.aylasdk.AylaDatapoint

class ProgramHelperCompanionReqProgramClosure3(
    private val callback: (AylaDatapoint<Number>?, Exception?) -> Unit
) : Function1<Exception, Unit> {
    override operator fun invoke(exception: Exception) {
        this.callback(null, exception)
    }
}
