/*
 * Bridges the SDK's token callback to optional lambdas: the token string goes to the success
 * lambda, and a failure's code and message become a TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.sdk.api.ITuyaActivatorGetToken

class HomeManagerRequireAddDeviceTokenClosure(
    private val successListener: ((String) -> Unit)?,
    private val errorListener: ((TuyaSdkError) -> Unit)?,
) : ITuyaActivatorGetToken {
    override fun onSuccess(token: String) {
        successListener?.invoke(token)
    }

    override fun onFailure(errorCode: String?, errorMsg: String?) {
        errorListener?.invoke(TuyaSdkError(errorCode, errorMsg))
    }

}
