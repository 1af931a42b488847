/*
 * Bridges the Tuya SDK IResultCallback to this module's listeners: success passes straight
 * through, and the SDK error code and message are wrapped in a TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.sdk.api.IResultCallback

class AccountManagerDeleteAccountClosure3(private val successListener: SuccessListener<*>?, private val errorListener: ErrorListener?) : IResultCallback {
    override fun onSuccess() {
        successListener?.onSuccess()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
