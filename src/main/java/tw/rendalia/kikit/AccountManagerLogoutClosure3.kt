/*
 * Bridges the Tuya SDK ILogoutCallback to this module's listeners: success passes straight
 * through, and the SDK error code and message are wrapped in a TuyaSdkError for the error
 * listener.
 */
package tw.rendalia.kikit

import com.tuya.smart.android.user.api.ILogoutCallback

class AccountManagerLogoutClosure3(
    private val successListener: SuccessListener<*>?,
    private val errorListener: ErrorListener?
): ILogoutCallback {
    override fun onSuccess() {
        successListener?.onSuccess()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
