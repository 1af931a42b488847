/*
 * Bridges the Tuya SDK IValidateCallback to this module's listeners: success passes straight
 * through, and the SDK's string error code and message are wrapped in a TuyaSdkError before
 * reaching the error listener.
 */
package tw.rendalia.kikit

import com.tuya.smart.android.user.api.IValidateCallback

class AccountManagerGetEmailValidateCodeClosure3 (private val successListener: SuccessListener<*>?, private val errorListener: ErrorListener?) : IValidateCallback {
    override fun onSuccess() {
        successListener?.onSuccess()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
