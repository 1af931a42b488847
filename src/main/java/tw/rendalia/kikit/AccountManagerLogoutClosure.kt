/*
 * Adapts a lambda to SuccessListener; after the lambda runs, the DeviceManager cache is cleared,
 * even when the lambda is null.
 */
package tw.rendalia.kikit

class AccountManagerLogoutClosure(private val successListener: (() -> Unit)?) : SuccessListener<Void> {
    override fun onSuccess(obj: Void?) {
        successListener?.invoke()
        DeviceManager.getInstance().clearCache()
    }
}
