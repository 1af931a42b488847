/*
 * Drives sign-in, registration and password reset through the AccountManager singleton, and
 * reports progress, errors and completion back to the AccountOperationView. Registration and reset
 * run as several steps in order. First a caller sets validationState. Then getValidateCode
 * requests a code and records the account and country. Then setValidationCode stores the code, and
 * checks it for '@' accounts. Finally setPassword submits account, password and code together.
 * This progress lives in the companion object, so every AccountPresenter instance shares it and it
 * carries over between presenters. Each server call shows the loading progress first and dismisses
 * it in both the success and the error callback.
 */
package com.norsatra.flavor.presenter

import android.util.Log
import com.norsatra.flavor.view.AccountOperationView
import com.norsatra.frontier.R
import tw.rendalia.kikit.AccountManager

class AccountPresenter(val view: AccountOperationView) : BasePresenter() {

    fun isLogin() = AccountManager.getInstance().isLogin()

    /**
     * Empty string both when nobody is logged in and when the manager returns no current account.
     */
    val userAccount get() = if (isLogin()) AccountManager.getInstance().getCurrentAccount().orEmpty() else ""
    /**
     * Selects which server endpoints the code request and the final password step use; under NONE,
     * getValidateCode and setPassword send no request.
     */
    enum class ValidationEnum {
        NONE, REGISTER, RESET_PW
    }
    companion object {
        private var validationAcc: String? = null
        private var validationCountry: Country? = null
        private var validationCode: String? = null
        /**
         * Public so the screen that starts a flow can set REGISTER or RESET_PW before calling
         * getValidateCode; the value stays until it is reassigned.
         */
        var validationState = ValidationEnum.NONE
    }

    /**
     * Picks the e-mail or phone login endpoint from the account text, and sends the numeric
     * country code as a string, so 44 becomes "44".
     */
    fun login(countryCode: Int, acc: String, pw: String) {
        if (acc.isEmailOrPhone()) {
            view.showLoadingProgress()
            AccountManager.getInstance().loginWithEmail(
                countryCode.toString(),
                acc,
                pw,
                {
                    view.dismissLoadingProgress()
                    view.onComplete()
                },
                {
                    view.dismissLoadingProgress()
                    view.showError(it)
                })
        } else {
            view.showLoadingProgress()
            AccountManager.getInstance().loginWithPhone(
                countryCode.toString(),
                acc,
                pw,
                {
                    view.dismissLoadingProgress()
                    view.onComplete()
                },
                {
                    view.dismissLoadingProgress()
                    view.showError(it)
                })
        }
    }

    /**
     * Requests a reset-password code for an e-mail account; on success it marks the flow as
     * RESET_PW and records the account for the later steps.
     */
    private fun getEmailValidateCode(countryCode: Int, acc: String) {
        view.showLoadingProgress()
        AccountManager.getInstance().getEmailValidateCode(
            countryCode.toString(),
            acc,
            {
                validationState = ValidationEnum.RESET_PW
                validationAcc = acc
                view.dismissLoadingProgress()
                view.onComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            }
        )
    }

    /**
     * Registration counterpart of getEmailValidateCode; on success it only records the account and
     * leaves validationState as the caller set it.
     */
    private fun getRegisterEmailValidateCode(countryCode: Int, acc: String) {
        view.showLoadingProgress()
        AccountManager.getInstance().getRegisterEmailValidateCode(
            countryCode.toString(),
            acc,
            {
                validationAcc = acc
                view.dismissLoadingProgress()
                view.onComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            }
        )
    }

    /**
     * Serves phone accounts in both registration and reset, because the same request is used for
     * both states.
     */
    private fun getPhoneValidateCode(countryCode: Int, acc: String) {
        view.showLoadingProgress()
        AccountManager.getInstance().getPhoneValidateCode(
            countryCode.toString(),
            acc,
            {
                validationAcc = acc
                view.dismissLoadingProgress()
                view.onComplete()
            }, {
                view.dismissLoadingProgress()
                // A code was already sent recently, so carry on with that one
                if (it.message == "SMS_SEND_REACH_LIMIT_PER_MINUTE") {
                    // Recording the account here lets setValidationCode and setPassword proceed as
                    // if the request had succeeded.
                    validationAcc = acc
                    view.onComplete()
                } else {
                    view.showError(it)
                }
            }
        )
    }

    /**
     * The country is stored before any request is made, even one that later fails, so the
     * following steps use the country from the most recent attempt.
     */
    fun getValidateCode(country: Country, acc: String) {
        if (acc.isEmpty()) {
            view.showError(R.string.please_enter_account)
            return
        }

        validationCountry = country
        val countryCode = country.code
        // Both states send '@' accounts to an e-mail endpoint specific to that state, but route
        // every other account to getPhoneValidateCode.
        if (validationState == ValidationEnum.REGISTER) {
            if (acc.isEmailOrPhone()) {
                getRegisterEmailValidateCode(countryCode, acc)
            } else {
                getPhoneValidateCode(countryCode, acc)
            }
        } else if (validationState == ValidationEnum.RESET_PW) {
            if (acc.isEmailOrPhone()) {
                getEmailValidateCode(countryCode, acc)
            } else {
                getPhoneValidateCode(countryCode, acc)
            }
        }
    }

    /**
     * Needs a successful getValidateCode first, because validationAcc is dereferenced with !!
     * below.
     */
    fun setValidationCode(code: String) {
        if (code.isEmpty()) {
            view.showError(R.string.please_enter_confirmation_code)
            return
        }

        // Falls back to 0 when no country has been stored.
        val countryCode = (validationCountry?.code ?: 0).toString()
        // Only '@' accounts have the code checked by the server at this point; for phone accounts
        // the code is just stored, and it is checked by the later register or reset call.
        if (validationAcc!!.isEmailOrPhone()) {
            view.showLoadingProgress()
            if (validationState == ValidationEnum.REGISTER) {
                AccountManager.getInstance().checkRegisterEmailValidateCode(
                    countryCode,
                    validationAcc!!,
                    code,
                    {
                        view.dismissLoadingProgress()
                        validationCode = code
                        view.onComplete()
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            } else {
                // Any state other than REGISTER, NONE included, goes through the reset-password
                // check.
                AccountManager.getInstance().checkResetPasswordEmailValidateCode(
                    countryCode,
                    validationAcc!!,
                    code,
                    {
                        view.dismissLoadingProgress()
                        validationCode = code
                        view.onComplete()
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            }
        } else {
            validationCode = code
            view.onComplete()
        }
    }

    fun setPassword(password: String) {
        // The password must be 6 to 12 characters inclusive, with at least one ASCII letter and
        // one digit; "abc123" passes, "abcdefg" fails for having no digit, and "a1" fails on
        // length.
        if (password.length < 6 || password.length > 12 || !password.contains("[a-zA-Z]".toRegex()) || !password.contains("[0-9]".toRegex())) {
            view.showError(R.string.sign_password_ver_is_null)
            return
        }

        val countryCode = (validationCountry?.code ?: 0).toString()

        view.showLoadingProgress()
        Log.d("setPassword acc", validationAcc)
        Log.d("setPassword state", validationState.name)
        Log.d("setPassword isEmail", validationAcc!!.isEmailOrPhone().toString())

        // Sends the account, the password and the code stored by setValidationCode, so both
        // earlier steps must have completed; on success the view receives the stored country and
        // account.
        if (validationState == ValidationEnum.REGISTER) {
            if (validationAcc!!.isEmailOrPhone()) {
                AccountManager.getInstance().registerAccountWithEmail(
                    countryCode,
                    validationAcc!!,
                    password,
                    validationCode!!,
                    {
                        view.dismissLoadingProgress()
                        view.onRegistrationOrPasswordResetComplete(validationCountry!!,validationAcc!!)
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            } else {
                AccountManager.getInstance().registerAccountWithPhone(
                    countryCode,
                    validationAcc!!,
                    password,
                    validationCode!!,
                    {
                        view.dismissLoadingProgress()
                        view.onRegistrationOrPasswordResetComplete(validationCountry!!,validationAcc!!)
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            }
        } else if (validationState == ValidationEnum.RESET_PW) {
            if (validationAcc!!.isEmailOrPhone()) {
                AccountManager.getInstance().resetEmailPassword(
                    countryCode,
                    validationAcc!!,
                    password,
                    validationCode!!,
                    {
                        view.dismissLoadingProgress()
                        view.onRegistrationOrPasswordResetComplete(validationCountry!!,validationAcc!!)
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            } else {
                AccountManager.getInstance().resetPhonePassword(
                    countryCode,
                    validationAcc!!,
                    password,
                    validationCode!!,
                    {
                        view.dismissLoadingProgress()
                        view.onRegistrationOrPasswordResetComplete(validationCountry!!,validationAcc!!)
                    }, {
                        view.dismissLoadingProgress()
                        view.showError(it)
                    }
                )
            }
        }
    }

    // Accounts containing '@' are handled as e-mail, all others as phone numbers
    private fun String.isEmailOrPhone(): Boolean {
        return this.contains('@')
    }
}
