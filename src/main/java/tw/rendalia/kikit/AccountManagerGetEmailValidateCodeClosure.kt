/*
 * Adapts an optional lambda to SuccessListener<Void>, ignoring the Void payload and invoking the
 * lambda if present.
 */
package tw.rendalia.kikit

class AccountManagerGetEmailValidateCodeClosure(private val successListener: (() -> Unit)?) : SuccessListener<Void> {
    override fun onSuccess(obj: Void?) {
        successListener?.invoke()
    }
}
