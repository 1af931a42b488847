/*
 * Adapts an optional error lambda to ErrorListener and forwards each exception unchanged; a null
 * lambda drops it.
 */
package tw.rendalia.kikit

class AccountManagerGetEmailValidateCodeClosure2(private val errorListener: ((error: Exception) -> Unit)?) : ErrorListener {
    override fun onError(error: Exception) {
        errorListener?.invoke(error)
    }
}
