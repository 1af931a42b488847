/*
 * Exposes a SuccessListener as a no-argument function; invoking it does nothing when the listener
 * is null.
 */
package tw.rendalia.kikit

class AccountManagerCheckRegisterEmailValidateCodeClosure3(private val successListener: SuccessListener<*>?) : () -> Unit {
    override fun invoke() {
        successListener?.onSuccess()
    }
}
