/*
 * Reports a request failure to the callback with a null time.
 */
package tw.rendalia.kikit

class ProgramHelperCompanionReqProgramClosure2(
    private val callback: (Long?, Exception?) -> Unit
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        callback(null, error)
    }

}
