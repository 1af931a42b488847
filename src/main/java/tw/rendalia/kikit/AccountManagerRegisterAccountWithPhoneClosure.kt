/*
 * Adapts an optional lambda to SuccessListener<Void>, ignoring the Void payload and invoking the
 * lambda when it is present.
 */
package tw.rendalia.kikit

class AccountManagerRegisterAccountWithPhoneClosure (private val successListener: (() -> Unit)?) : SuccessListener<Void> {
    override fun onSuccess(obj: Void?) {
        successListener?.invoke()
    }
}
