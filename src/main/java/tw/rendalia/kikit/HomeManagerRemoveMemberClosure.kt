/*
 * Adapts a no-argument lambda to SuccessListener<Void>, ignoring the object passed.
 */
package tw.rendalia.kikit

class HomeManagerRemoveMemberClosure(
    private val successListener: (() -> Unit)?
) : SuccessListener<Void> {

    override fun onSuccess(obj: Void?) {
        successListener?.invoke()
    }
}
