/*
 * Exposes an ErrorListener as an exception-taking function and passes the exception through; a
 * null listener drops it.
 */
package tw.rendalia.kikit

class AccountManagerCheckRegisterEmailValidateCodeClosure4(private val errorListener: ErrorListener?) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        errorListener?.onError(it)
    }
}
