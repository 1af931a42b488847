/*
 * Bridges IValidateCallback straight to optional lambdas instead of listener interfaces; an SDK
 * error becomes a TuyaSdkError, and a null lambda silently drops that outcome.
 */
package tw.rendalia.kikit

import com.tuya.smart.android.user.api.IValidateCallback

class AccountManagerGetPhoneValidateCodeClosure (private val successListener: (() -> Unit)?, private val errorListener: ((error: TuyaSdkError) -> Unit)?) : IValidateCallback {
    override fun onSuccess() {
        successListener?.invoke()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.invoke(TuyaSdkError(errorCode, errorMsg))
    }
}
