/*
 * Receives an optional result when an operation succeeds.
 */
package tw.rendalia.kikit

interface SuccessListener<T> {
    /**
     * The null default lets operations without a result call onSuccess().
     */
    fun onSuccess(obj: T? = null)
}
