/*
 * Bridges IResultCallback to ErrorListener and SuccessListener, wrapping the SDK error code and
 * message in a TuyaSdkError; the constructor takes the error listener first, the reverse of the
 * other two-listener adapters here.
 */
package tw.rendalia.kikit

import com.tuya.smart.sdk.api.IResultCallback

class AccountManagerGetRegisterEmailValidateCodeClosure3 (
    private val errorListener: ErrorListener?,
    private val successListener: SuccessListener<*>?
) : IResultCallback {

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(
            TuyaSdkError(
                tuyaSdkErrorCode = errorCode,
                tuyaSdkErrorMessage = errorMsg
            )
        )
    }

    override fun onSuccess() {
        successListener?.onSuccess()
    }
}
