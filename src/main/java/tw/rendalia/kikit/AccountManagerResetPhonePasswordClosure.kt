/*
 * Adapts an optional no-argument lambda to SuccessListener<Void>, ignoring the value.
 */
package tw.rendalia.kikit

class AccountManagerResetPhonePasswordClosure(
    private val successListener: (() -> Unit)?
) : SuccessListener<Void> {
    override fun onSuccess(obj: Void?) {
        successListener?.invoke()
    }
}
