/*
 * Bridges the Tuya SDK ILoginCallback to this module's listeners. The User delivered on success is
 * discarded, so the success listener learns only that login finished; on failure the SDK code and
 * message are wrapped in TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User

class AccountManagerLoginWithPhoneClosure3(
    private val successListener: SuccessListener<*>?,
    private val errorListener: ErrorListener?
) : ILoginCallback {

    override fun onSuccess(user: User?) {
        successListener?.onSuccess()
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(
            TuyaSdkError(
                tuyaSdkErrorCode = errorCode,
                tuyaSdkErrorMessage = errorMsg
            )
        )
    }

}
