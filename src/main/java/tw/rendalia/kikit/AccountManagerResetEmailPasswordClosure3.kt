/*
 * Adapts the SDK's reset-password callback to the caller's listeners. Success calls onSuccess with
 * no value, and failure wraps the SDK's code and message in TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.android.user.api.IResetPasswordCallback

class AccountManagerResetEmailPasswordClosure3(
    private val successListener: SuccessListener<*>?,
    private val errorListener: ErrorListener?
) : IResetPasswordCallback {

    override fun onSuccess() {
        successListener?.onSuccess()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
