/*
 * Wraps the Ayla SDK's login manager and session manager in one lazily created singleton. It signs
 * users in by password, Facebook, Google or a cached authorization, and handles sign-up,
 * confirmation, password reset, logout and account deletion. Every sign-in uses the same session
 * name, and each successful sign-in writes the returned authorization to the SDK cache so
 * loginByCache can restore it later. The SDK's Volley-style listeners are adapted to the app's
 * SuccessListener and ErrorListener. Per-user metadata is read and written as Ayla datums on the
 * active session, and fetched values are kept in an in-memory map.
 */
package com.norsatra.frontier.util

import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaEmailTemplate
import com.aylanetworks.aylasdk.AylaLoginManager
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaUser
import com.aylanetworks.aylasdk.auth.AylaAuthorization
import com.aylanetworks.aylasdk.auth.CachedAuthProvider
import com.aylanetworks.aylasdk.auth.FaceBookOAuthProvider
import com.aylanetworks.aylasdk.auth.GoogleOAuthProvider
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider
import com.aylanetworks.aylasdk.error.AylaError
import com.norsatra.frontier.R

/**
 * The constructor is private, so the single shared object comes only from the companion's instance
 * property.
 */
class AccountManager private constructor() {
    /**
     * Built on first access by the AccountManagerLoginManagerClosure2 initializer; every sign-in,
     * sign-up and password call below goes through it.
     */
    private val loginManager: AylaLoginManager by lazy(AccountManagerLoginManagerClosure2)

    /**
     * Password sign-in sets this to the email, and Facebook or Google sign-in sets a fixed marker.
     * loginByCache and deleteAccount leave it unchanged, so after a cached login it keeps its
     * earlier value, which is null in a fresh instance.
     */
    var userId: String? = null
        private set

    /**
     * Only a successful getMeta in this class writes here, keyed by datum key. Nothing here
     * removes entries, so values outlive logout.
     */
    private val metaCache = mutableMapOf<String, String>()

    /**
     * Reads the cached allow-support value without a network call; it is null until a fetch for
     * that key has succeeded.
     */
    val allowSupportMataCache: String?
        get() = metaCache[allowSupportedKey]

    companion object {
        private var TAG = "AccountManager"

        var allowSupportedKey = "allow_support"
            private set

        /**
         * Kotlin's lazy uses synchronized initialization by default, so concurrent first callers
         * receive the same object.
         */
        @JvmStatic
        val instance by lazy { AccountManager() }

        /**
         * Every signIn and getSessionManager call in this class passes this name, so isLogin,
         * logout, deletion and metadata all act on the session the sign-in methods created.
         */
        internal var sessionName = "Session-ATMOZ"
            private set

    }

    /* login */
    fun login(context: Context, email: String, password: String,
              successListener: SuccessListener<Void>?,
              errorListener: ErrorListener?) {
        // The email becomes userId and the authorization is cached before the caller's success
        // listener runs, so a later loginByCache can reuse it.
        val authProvider = UsernameAuthProvider(email, password)
        loginManager.signIn(authProvider, sessionName, Response.Listener {
            userId = email
            saveAuthorization(context, it)
            successListener?.onSuccess()
        }, AccountManagerLoginClosure2(errorListener))
    }

    /* face book login */
    fun loginByFacebook(webView: WebView,
                        successListener: SuccessListener<Void>?,
                        errorListener: ErrorListener?) {
        // The provider runs the OAuth flow inside the given WebView, and that view's context is
        // reused for caching the authorization.
        val faceBookOAuthProvider = FaceBookOAuthProvider(webView)
        loginManager.signIn(faceBookOAuthProvider, sessionName, Response.Listener {
            userId = "oAuthFacebook"
            saveAuthorization(webView.context, it)
            successListener?.onSuccess()
        }, AccountManagerLoginByFacebookClosure2(errorListener))
    }

    /* google login */
    fun loginByGoogle(context: Context,
                      googleAuthCode: String,
                      successListener: SuccessListener<Void>?,
                      errorListener: ErrorListener?) {
        // The Google server auth code is handed to the provider, with null as its second argument.
        val googleOAuthProvider = GoogleOAuthProvider(googleAuthCode, null)
        loginManager.signIn(googleOAuthProvider, sessionName, Response.Listener {
            userId = "oAuthGoogle"
            saveAuthorization(context, it)
            successListener?.onSuccess()
        }, AccountManagerLoginByGoogleClosure2(errorListener))
    }

    /* login by cache authorization */
    fun loginByCache(context: Context,
                     successListener: SuccessListener<Void>?,
                     errorListener: ErrorListener?) {
        // When nothing is cached this fails at once with a plain Exception rather than an
        // AylaError, and the login manager is never called.
        val cachedProvider = getCachedProvider(context)
        if (cachedProvider == null) {
            errorListener?.onError(Exception("No cache"))
            return
        }
        loginManager.signIn(cachedProvider, sessionName, Response.Listener {
            // Saving again overwrites the cache with whatever authorization this cached sign-in
            // returned.
            saveAuthorization(context, it)
            successListener?.onSuccess()
        }, AccountManagerLoginByCacheClosure2(errorListener))
    }

    private fun getConfirmationEmailTemplate(context: Context): AylaEmailTemplate {
        return AylaEmailTemplate().apply {
            // Shared by signUp and resendConfirmationEmail, so both send mail with the same
            // configured confirmation template.
            val templateId: String? = context.getString(R.string.mail_template_sign_up)
            emailTemplateId = templateId
            emailSubject = null
            // the default body is only used when no template id is configured
            emailBodyHtml = if (templateId == null) {
                "<tr><td style=\"color: #153643; font-family: Arial, sans-serif; font-size: 24px;\"><h2>Hello [[user_name]]!</h2></td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">" +
                                        "<b>[[property_name]]</b> is now <b>[[property_value]]</b> on your device <b>[[device_product_name]]</b>" +
                                        "</td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">[[user_message]]</td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">" +
                                        "<a href=\"http://www.aylanetworks.com/\">Ayla Networks</a></td></tr>"
            } else null
            // The subject was set to null just above, so this debug line logs null.
            Log.d(TAG, "am:  ${this.emailSubject}")
        }
    }

    private fun getPasswordResetEmailTemplate(context: Context): AylaEmailTemplate {
        return AylaEmailTemplate().apply {
            val templateId: String? = context.getString(R.string.mail_template_reset_password)
            val mailSubject: String = context.getString(R.string.mail_subject_reset_password)
            // If the resource gives no id, a fixed template name is used instead, so the request
            // always carries a template id.
            emailTemplateId = templateId ?: "my_password_reset_template"
            emailSubject = null
            // the default body is only used when no template id is configured
            emailBodyHtml = if (templateId == null) {
                "<tr><td style=\"color: #153643; font-family: Arial, sans-serif; font-size: 24px;\"><h2>Hello [[user_name]]!</h2></td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">" +
                                        "<b>[[property_name]]</b> is now <b>[[property_value]]</b> on your device <b>[[device_product_name]]</b>" +
                                        "</td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">[[user_message]]</td></tr>" +
                                        "<tr><td style=\"padding: 20px 0 30px 0; color: #153643; font-family: Arial, sans-serif; font-size: 16px; line-height: 20px;\">" +
                                        "<a href=\"http://www.aylanetworks.com/\">Ayla Networks</a></td></tr>"
            } else null
        }
    }

    /* sign up */
    fun signUp(context: Context, email: String, password: String, firstName: String, lastName: String, country: String,
               successListener: SuccessListener<AylaUser>?,
               errorListener: ErrorListener?) {
        val emailTemplate = getConfirmationEmailTemplate(context)
        // The new account's fields are copied straight from the arguments with no checks here,
        // leaving empty or malformed values for the SDK to reject.
        var user = AylaUser().apply {
            this.email = email
            this.password = password
            this.firstname = firstName
            this.lastname = lastName
            this.country = country
        }
        loginManager.signUp(user, emailTemplate, AccountManagerSignUpClosure(successListener), AccountManagerSignUpClosure2(errorListener))
    }

    /* confirm code */
    fun confirmCode(code: String,
                    successListener: SuccessListener<Void>?,
                    errorListener: ErrorListener?) {
        loginManager.confirmSignUp(code, Response.Listener {
            successListener?.onSuccess()
        }, com.aylanetworks.aylasdk.error.ErrorListener {
            // The SDK error is rewrapped as a new AylaError that keeps only its type and detail
            // message.
            errorListener?.onError(AylaError(it.errorType, it.detailMessage))
        })
    }

    /* resend confirmation email */
    fun resendConfirmationEmail(context: Context, email: String,
                                successListener: SuccessListener<Void>?,
                                errorListener: ErrorListener?) {
        val emailTemplate = getConfirmationEmailTemplate(context)
        loginManager.resendConfirmationEmail(email, emailTemplate, AccountManagerResendConfirmationEmailClosure(successListener), AccountManagerResendConfirmationEmailClosure2(errorListener))
    }

    fun forgotPassword(context:Context, email: String,
                       successListener: SuccessListener<Void>?,
                       errorListener: ErrorListener?
    ){
        val emailTemplate = getPasswordResetEmailTemplate(context)
        loginManager.requestPasswordReset(email, emailTemplate, Response.Listener {
            successListener?.onSuccess()
        },  com.aylanetworks.aylasdk.error.ErrorListener {
            errorListener?.onError(AylaError(it.errorType, it.detailMessage))
        })
    }

    /* is login */
    fun isLogin(): Boolean {
        // Only checks that a session manager is registered under sessionName; no server request is
        // made.
        return AylaNetworks.sharedInstance().getSessionManager(sessionName) != null
    }

    /* logout */
    fun logout(context: Context, successListener: SuccessListener<Void>?, errorListener: ErrorListener?) {
        // Shutdown runs only when a session exists. With no session, neither listener is ever
        // called.
        AylaNetworks.sharedInstance().getSessionManager(sessionName)?.apply {
            shutDown(AccountManagerLogoutClosure(successListener), AccountManagerLogoutClosure2(errorListener))
        }
        // The cache is cleared right away, without waiting for shutdown to finish, so loginByCache
        // fails from here on even if shutdown later reports an error.
        CachedAuthProvider.clearCachedAuthorization(context)
    }

    /* reset password */
    fun resetPassword(token: String, newPassword: String,
                      successListener: SuccessListener<Void>?,
                      errorListener: ErrorListener?) {
        // The SDK call takes the new password before the token, the reverse of this method's
        // parameter order.
        loginManager.resetPassword(newPassword, token, AccountManagerResetPasswordClosure(successListener), AccountManagerResetPasswordClosure2(successListener, errorListener))
    }

    /* delete account */
    fun deleteAccount(email: String,
                      password: String,
                      successListener: SuccessListener<Void>?,
                      errorListener: ErrorListener?
    ) {
        val authProvider = UsernameAuthProvider(email, password)
        // Deletion needs a live session, so this first signs in with the given credentials. That
        // sign-in neither caches the authorization nor changes userId.
        loginManager.signIn(authProvider, sessionName, Response.Listener {
            AylaNetworks.sharedInstance().getSessionManager(sessionName).deleteAccount(Response.Listener {
                successListener?.onSuccess()
            }, com.aylanetworks.aylasdk.error.ErrorListener {
                // Errors from deleteAccount are passed on unchanged, while sign-in errors below
                // are rewrapped with only their type and message.
                errorListener?.onError(it)
            })
        }, com.aylanetworks.aylasdk.error.ErrorListener {
            errorListener?.onError(AylaError(it.errorType, it.detailMessage))
        })
    }

    private fun saveAuthorization(context: Context, authorization: AylaAuthorization){
        Log.d(TAG, "login: saveAuthorization")
        // The SDK keeps this authorization, which getCachedProvider later reads back for
        // loginByCache.
        CachedAuthProvider.cacheAuthorization(context, authorization)
    }

    private fun getCachedProvider(context: Context): CachedAuthProvider?
    {
        // A null result here is what loginByCache turns into its No cache error.
        return CachedAuthProvider.getCachedProvider(context)
    }

    fun getMataCache(key: String): String? {
        return metaCache[key]
    }

    fun getMeta(key: String, callback: (String?, AylaError?) -> Unit) {
        // An active session under sessionName is a precondition, since the session manager is
        // dereferenced without a null check. The value is stored in metaCache before the callback
        // runs, so getMataCache already returns it inside the callback.
        AylaNetworks.sharedInstance().getSessionManager(sessionName).fetchAylaDatum(key, Response.Listener<AylaDatum> {
            metaCache.put(key, it.value)
            callback(it.value, null)
        }, AccountManagerGetMetaClosure2(callback))
    }

    fun setMeta(key: String, value: String, callback: (AylaError?) -> Unit) {

        AylaNetworks.sharedInstance().getSessionManager(sessionName).let {
            // Creates the datum on the current session. Both listeners are built from the
            // callback, and the error listener also receives the session manager, key and value.
            it.createDatum(key, value, AccountManagerSetMetaClosure(callback), AccountManagerSetMetaClosure2(it, key, value, callback))
        }
    }

    fun getAllowSupportMeta(callback: (Boolean?, AylaError?) -> Unit) {
        // Fetches the datum under allowSupportedKey; AccountManagerGetAllowSupportMetaClosure
        // turns the string result into the Boolean callback.
        getMeta(allowSupportedKey, AccountManagerGetAllowSupportMetaClosure(callback))
    }

    fun setAllowSupportMeta(value: Boolean, callback: (AylaError?) -> Unit) {
        // The flag is stored as the literal string true or false, because datum values are
        // strings.
        setMeta(allowSupportedKey, if (value) "true" else "false", callback)
    }

}
