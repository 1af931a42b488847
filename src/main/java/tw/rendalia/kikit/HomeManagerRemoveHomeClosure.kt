/*
 * Bridges the SDK's result callback for home dismissal to optional lambdas, turning the error code
 * and message into a TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.sdk.api.IResultCallback

class HomeManagerRemoveHomeClosure(
    private val successListener: (() -> Unit)?,
    private val errorListener: ((TuyaSdkError) -> Unit)?,
) :
    IResultCallback {
    override fun onSuccess() {
        successListener?.invoke()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.invoke(TuyaSdkError(errorCode, errorMsg))
    }
}
