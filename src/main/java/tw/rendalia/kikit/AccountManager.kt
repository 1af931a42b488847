/*
 * Wraps the Tuya user SDK's account calls (login, logout, registration, verification codes,
 * password reset and account deletion) behind one lazily created AccountManager. Most operations
 * come as a pair of overloads. The lambda overload wraps its callbacks in small closure classes
 * and delegates to the listener overload, which calls TuyaHomeSdk.getUserInstance() and adapts the
 * SDK callback. Code verification needs two calls in a set order: a region lookup, then the check
 * against that region's server. Deletion needs a fresh login before the account is cancelled.
 * Login state is read from the SDK on each call and is not kept here.
 */
package tw.rendalia.kikit

import android.content.Context
import com.tuya.smart.android.user.api.ICheckAccountCallback
import com.tuya.smart.android.user.api.IGetRegionCallback
import com.tuya.smart.android.user.bean.Region
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.INeedLoginListener
import com.tuya.smart.sdk.api.IResultCallback

private const val TAG = "AccountManager"

class AccountManager{

    companion object {
        /**
         * Built on first access and shared after that. The default lazy mode is synchronized, so
         * threads that race on first access still get one instance. The getter is renamed for Java
         * so it does not clash with the static getInstance() below.
         */
        @get:JvmName("instanceValue") val instance: AccountManager by lazy { AccountManager() }
        /**
         * Java callers use AccountManager.getInstance(), which returns the same lazy instance as
         * the Kotlin property.
         */
        @JvmStatic fun getInstance() = instance

        // The callback is not forwarded; the SDK gets a listener that does nothing.
        fun setOnNeedLoginListener(cb: () -> Unit) {
            TuyaHomeSdk.setOnNeedLoginListener(object : INeedLoginListener {
                override fun onNeedLogin(context: Context?) {
                }
            })
        }
    }

    /**
     * Lambda overload. Each lambda goes into its own closure class, and the call is handed to the
     * listener overload; most operations below follow this pattern. Null lambdas are passed into
     * the wrappers as they are.
     */
    fun logout(successListener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?){
        logout(
            AccountManagerLogoutClosure(successListener),
            AccountManagerLogoutClosure2(errorListener)
        )
    }

    /**
     * Both listeners go into one SDK logout adapter, which chooses which of them to call.
     */
    fun logout(successListener: SuccessListener<Void>?, errorListener: ErrorListener?){
        TuyaHomeSdk.getUserInstance().logout(AccountManagerLogoutClosure3(successListener, errorListener))
    }

    /**
     * Asks the SDK on every call, so the value can change between calls without any call into this
     * class.
     */
    fun isLogin(): Boolean{
        return TuyaHomeSdk.getUserInstance().isLogin
    }

    /**
     * Returns null when the SDK has no current user or that user has no username.
     */
    fun getCurrentAccount(): String?{
        return TuyaHomeSdk.getUserInstance().user?.username
    }

    fun getRegisterEmailValidateCode(
        countryCode: String,
        email: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        getRegisterEmailValidateCode(
            countryCode,
            email,
            AccountManagerGetRegisterEmailValidateCodeClosure(successListener),
            AccountManagerGetRegisterEmailValidateCodeClosure2(errorListener)
        )
    }

    fun getRegisterEmailValidateCode(
        countryCode: String,
        email: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // This adapter takes the error listener first, while the other Closure3 adapters in this
        // file take the success listener first; keep that order when editing.
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(
            countryCode,
            email,
            AccountManagerGetRegisterEmailValidateCodeClosure3(errorListener, successListener)
        )
    }

    fun registerAccountWithEmail(
        countryCode: String,
        email: String,
        password: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        registerAccountWithEmail(
            countryCode,
            email,
            password,
            code,
            AccountManagerRegisterAccountWithEmailClosure(successListener),
            AccountManagerRegisterAccountWithEmailClosure2(errorListener)
        )
    }

    fun registerAccountWithEmail(
        countryCode: String,
        email: String,
        password: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Arguments reach the SDK in the order received: country code, email, password, code.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail(
            countryCode,
            email,
            password,
            code,
            AccountManagerRegisterAccountWithEmailClosure3(successListener, errorListener)
        )
    }

    fun registerAccountWithPhone(
        countryCode: String,
        phone: String,
        password: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        registerAccountWithPhone(
            countryCode,
            phone,
            password,
            code,
            AccountManagerRegisterAccountWithPhoneClosure(successListener),
            AccountManagerRegisterAccountWithPhoneClosure2(errorListener)
        )
    }

    fun registerAccountWithPhone(
        countryCode: String,
        phone: String,
        password: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Same order as the email registration: country code, phone, password, code.
        TuyaHomeSdk.getUserInstance().registerAccountWithPhone(
            countryCode,
            phone,
            password,
            code,
            AccountManagerRegisterAccountWithPhoneClosure3(successListener, errorListener)
        )
    }

    fun getEmailValidateCode(
        countryCode: String,
        email: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        getEmailValidateCode(
            countryCode,
            email,
            AccountManagerGetEmailValidateCodeClosure(successListener),
            AccountManagerGetEmailValidateCodeClosure2(errorListener)
        )
    }

    fun getEmailValidateCode(
        countryCode: String,
        email: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        TuyaHomeSdk.getUserInstance().getEmailValidateCode(
            countryCode,
            email,
            AccountManagerGetEmailValidateCodeClosure3(successListener, errorListener)
        )
    }

    /**
     * Unlike most lambda overloads, the success side is an inline SuccessListener that ignores its
     * Void argument. The value in phone is passed on in the email position of the listener
     * overload.
     */
    fun checkRegisterEmailValidateCode(
        countryCode: String,
        phone: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        checkRegisterEmailValidateCode(
            countryCode,
            phone,
            code,
            object : SuccessListener<Void> {
                override fun onSuccess(obj: Void?) {
                    successListener?.invoke()
                }
            },
            AccountManagerCheckRegisterEmailValidateCodeClosure2(errorListener)
        )
    }

    fun checkRegisterEmailValidateCode(
        countryCode: String,
        email: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Goes through checkCode with type 1. The reset-password check below uses type 3, so the
        // two paths differ only in that number and in their adapters.
        checkCode(
            countryCode,
            email,
            code,
            1,
            AccountManagerCheckRegisterEmailValidateCodeClosure3(successListener),
            AccountManagerCheckRegisterEmailValidateCodeClosure4(errorListener)
        )
    }

    fun checkResetPasswordEmailValidateCode(
        countryCode: String,
        phone: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        checkResetPasswordEmailValidateCode(
            countryCode,
            phone,
            code,
            AccountManagerCheckResetPasswordEmailValidateCodeClosure(successListener),
            AccountManagerCheckResetPasswordEmailValidateCodeClosure2(errorListener)
        )
    }

    fun checkResetPasswordEmailValidateCode(
        countryCode: String,
        email: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Same two-step check as the registration path, but with type 3.
        checkCode(
            countryCode,
            email,
            code,
            3,
            AccountManagerCheckResetPasswordEmailValidateCodeClosure3(successListener),
            AccountManagerCheckResetPasswordEmailValidateCodeClosure4(errorListener)
        )
    }

    /**
     * Two steps in a fixed order: resolve the region for countryCode, then verify the code for
     * email against that region's defaultServer using type. If the lookup fails, no verification
     * request is sent.
     */
    private fun checkCode(
        countryCode: String,
        email: String,
        code: String,
        type: Int,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        TuyaHomeSdk.getUserInstance().getRegionListWithCountryCode(
            countryCode,
            object : IGetRegionCallback {
                override fun onSuccess(regionList: Region) {
                    // Runs inside the region callback, so it only ever follows a successful lookup
                    // and always uses the server that lookup returned.
                    TuyaHomeSdk.getUserInstance().checkCodeWithUserName(
                        email,
                        regionList.defaultServer,
                        countryCode,
                        code,
                        type,
                        object : IResultCallback {
                            override fun onError(
                                errorCode: String?,
                                errorMessage: String?
                            ) {
                                // Every verification failure is reported with the fixed code
                                // EMAIL_CODE_WRONG. The SDK's own errorCode is dropped and only
                                // its message is kept, so callers cannot tell a wrong code from
                                // other failures at this step.
                                errorListener?.invoke(TuyaSdkError("EMAIL_CODE_WRONG", errorMessage))
                            }

                            override fun onSuccess() {
                                successListener?.invoke()
                            }
                        })
                }

                override fun onError(errorCode: String, error: String) {
                    // A region lookup failure keeps the SDK's code and message, which lets callers
                    // tell it apart from EMAIL_CODE_WRONG.
                    errorListener?.invoke(TuyaSdkError(errorCode, error))
                }
            }
        )
    }

    fun checkPhoneCode(
        countryCode: String,
        phone: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        // Adapts the lambdas with inline objects rather than closure classes, forwarding the error
        // unchanged.
        checkPhoneCode(
            countryCode,
            phone,
            code,
            object : SuccessListener<Void> {
                override fun onSuccess(obj: Void?) {
                    successListener?.invoke()
                }
            },
            object : ErrorListener {
                override fun onError(error: Exception) {
                    errorListener?.invoke(error)
                }
            }
        )
    }

    fun checkPhoneCode(
        countryCode: String,
        phone: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // The SDK callback carries no value on success, so onSuccess is called with none.
        TuyaHomeSdk.getUserInstance().checkPhoneCode(
            countryCode,
            phone,
            code,
            object : ICheckAccountCallback {
                override fun onSuccess() {
                    successListener?.onSuccess()
                }

                override fun onError(errorCode: String?, errorMsg: String?) {
                    // The SDK's code and message may be null and go into TuyaSdkError as they are.
                    errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
                }
            }
        )
    }

    fun resetEmailPassword(
        countryCode: String,
        email: String,
        password: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        resetEmailPassword(
            countryCode,
            email,
            password,
            code,
            AccountManagerResetEmailPasswordClosure(successListener),
            AccountManagerResetEmailPasswordClosure2(errorListener)
        )
    }

    fun resetEmailPassword(
        countryCode: String,
        email: String,
        password: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Parameters arrive as password then code, but the SDK call takes code before password.
        // Keep this swap in step if either signature changes.
        TuyaHomeSdk.getUserInstance().resetEmailPassword(
            countryCode,
            email,
            code,
            password,
            AccountManagerResetEmailPasswordClosure3(successListener, errorListener)
        )
    }

    fun resetPhonePassword(
        countryCode: String,
        phone: String,
        password: String,
        code: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        resetPhonePassword(
            countryCode,
            phone,
            password,
            code,
            AccountManagerResetPhonePasswordClosure(successListener),
            AccountManagerResetPhonePasswordClosure2(errorListener)
        )
    }

    fun resetPhonePassword(
        countryCode: String,
        phone: String,
        password: String,
        code: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Same swap as the email reset: the SDK receives code before password.
        TuyaHomeSdk.getUserInstance().resetPhonePassword(
            countryCode,
            phone,
            code,
            password,
            AccountManagerResetPhonePasswordClosure3(successListener, errorListener)
        )
    }

    fun loginWithEmail(
        countryCode: String,
        email: String,
        password: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        loginWithEmail(
            countryCode,
            email,
            password,
            AccountManagerLoginWithEmailClosure(successListener),
            AccountManagerLoginWithEmailClosure2(errorListener)
        )
    }

    fun loginWithEmail(
        countryCode: String,
        email: String,
        password: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        TuyaHomeSdk.getUserInstance().loginWithEmail(
            countryCode,
            email,
            password,
            AccountManagerLoginWithEmailClosure3(successListener, errorListener)
        )
    }

    fun loginWithPhone(
        countryCode: String,
        phone: String,
        password: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        loginWithPhone(
            countryCode,
            phone,
            password,
            AccountManagerLoginWithPhoneClosure(successListener),
            AccountManagerLoginWithPhoneClosure2(errorListener)
        )
    }

    fun loginWithPhone(
        countryCode: String,
        phone: String,
        password: String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // Maps onto the SDK's loginWithPhonePassword; arguments keep the order country code,
        // phone, password.
        TuyaHomeSdk.getUserInstance().loginWithPhonePassword(
            countryCode,
            phone,
            password,
            AccountManagerLoginWithPhoneClosure3(successListener, errorListener)
        )
    }

    fun getPhoneValidateCode(
        countryCode: String,
        phone: String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        // Only a lambda overload exists. Both lambdas go into a single SDK callback adapter rather
        // than through SuccessListener/ErrorListener.
        TuyaHomeSdk.getUserInstance().getValidateCode(
            countryCode,
            phone,
            AccountManagerGetPhoneValidateCodeClosure(successListener, errorListener)
        )
    }

    fun deleteAccount(
        acc:String,
        pw:String,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ){
        deleteAccount(
            acc,
            pw,
            AccountManagerDeleteAccountClosure(successListener),
            AccountManagerDeleteAccountClosure2(errorListener)
        )
    }

    /**
     * The country code comes from the signed-in user's phoneCode. It falls back to an empty string
     * when there is no user or no phoneCode, and is used for whichever login path is taken.
     */
    fun deleteAccount(
        acc:String,
        pw:String,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // the account is cancelled only once the given account and password sign in (an e-mail has an '@')
        val countryCode = TuyaHomeSdk.getUserInstance().user?.phoneCode.orEmpty()
        val cancel = object : SuccessListener<Void> {
            override fun onSuccess(obj: Void?) {
                // Reached only after the login succeeds. The cancelAccount outcome, success or
                // failure, is reported through the adapter holding the caller's listeners.
                TuyaHomeSdk.getUserInstance().cancelAccount(
                    AccountManagerDeleteAccountClosure3(successListener, errorListener)
                )
            }
        }
        // Any text containing '@' takes the e-mail login, and text without one takes the phone
        // login. A login failure goes straight to errorListener, and cancelAccount is never
        // called.
        if (acc.contains('@')) loginWithEmail(countryCode, acc, pw, cancel, errorListener)
        else loginWithPhone(countryCode, acc, pw, cancel, errorListener)
    }
}
