/*
 * Forwards an ErrorListener call unchanged to an optional exception lambda.
 */
package tw.rendalia.kikit

class HomeManagerRemoveMemberClosure2(
    private val errorListener: ((Exception) -> Unit)?
) : ErrorListener {

    override fun onError(error: Exception) {
        errorListener?.invoke(error)
    }
}
