/*
 * Stand-in for the Ayla SDK (not served): accounts of the in-memory cloud. Sign-up and resend
 * write a confirmation token to the log ("confirmation token for <email>: <token>"), a reset
 * request writes "password reset token for <email>: <token>".
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;

public class AylaLoginManager {
    private static final String PASSWORD_RULE = "must be between 8 and 128 characters long, have at least one number"
            + " or special character, one upper case letter, and one lower case letter";
    private static final String NOT_CONFIRMED = "You have to confirm your account before continuing.";

    private final AylaNetworks networks;

    AylaLoginManager(AylaNetworks networks) {
        this.networks = networks;
    }

    private static boolean weak(String password) {
        return password == null || password.length() < 8 || password.length() > 128
                || !password.matches("(?s).*[^A-Za-z].*") || !password.matches("(?s).*[A-Z].*")
                || !password.matches("(?s).*[a-z].*");
    }

    /**
     * Here the session starts at once, and its device manager turns Ready on the next main-loop
     * turn with nothing fetched. The Ayla SDK's device manager first fetches the device list from
     * the cloud.
     */
    public void signIn(AylaAuthProvider provider, String sessionName,
                       Response.Listener<AylaAuthorization> listener, ErrorListener errorListener) {
        String email;
        try {
            email = provider.authenticate();
        } catch (AylaError e) {
            AylaCloud.fail(errorListener, e);
            return;
        }
        String token = ObjectUtils.generateRandomToken(32);
        AylaCloud.tokens.put(token, email);
        // the SDK as initialized now: initialize may run again (another region, a new Application)
        AylaNetworks current = AylaNetworks.sharedInstance();
        AylaSessionManager session = new AylaSessionManager(current, sessionName, email);
        current.sessions.put(sessionName, session);
        AylaCloud.ok(listener, new AylaAuthorization(token));
        session.getDeviceManager().start();
    }

    /**
     * The template is ignored in this stub. The Ayla SDK sends it with the request so that the
     * cloud can build the confirmation mail from it.
     */
    public void signUp(AylaUser user, AylaEmailTemplate template,
                       Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        AylaError error = null;
        if (user.email == null || !user.email.contains("@")) {
            error = AylaCloud.fieldError(422, "email", "is invalid");
        } else if (AylaCloud.users.containsKey(user.email)) {
            error = AylaCloud.fieldError(422, "email", "has already been taken");
        } else if (weak(user.password)) {
            error = AylaCloud.fieldError(422, "password", PASSWORD_RULE);
        }
        if (error != null) {
            AylaCloud.fail(errorListener, error);
            return;
        }
        user.confirmToken = AylaCloud.mail("confirmation", user.email);
        AylaCloud.users.put(user.email, user);
        AylaCloud.ok(listener, user);
    }

    public void confirmSignUp(String token, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                              ErrorListener errorListener) {
        for (AylaUser user : AylaCloud.users.values()) {
            if (!user.confirmed && user.confirmToken != null && user.confirmToken.equals(token)) {
                user.confirmed = true;
                user.confirmToken = null;
                AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
                return;
            }
        }
        AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "confirmation_token", "is invalid"));
    }

    public void resendConfirmationEmail(String email, AylaEmailTemplate template,
                                        Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                        ErrorListener errorListener) {
        AylaUser user = AylaCloud.users.get(email);
        if (user == null) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(404, "email", "not found"));
        } else if (user.confirmed) {
            AylaCloud.fail(errorListener,
                    AylaCloud.fieldError(422, "email", "was already confirmed, please try signing in"));
        } else {
            user.confirmToken = AylaCloud.mail("confirmation", email);
            AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
        }
    }

    public void requestPasswordReset(String email, AylaEmailTemplate template,
                                     Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                     ErrorListener errorListener) {
        AylaUser user = AylaCloud.users.get(email);
        if (user == null) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(404, "email", "not found"));
        } else if (!user.confirmed) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "base", NOT_CONFIRMED));
        } else {
            user.resetToken = AylaCloud.mail("password reset", email);
            AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
        }
    }

    public void resetPassword(String newPassword, String token,
                              Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                              ErrorListener errorListener) {
        if (token == null || token.trim().isEmpty()) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "reset_password_token", "can't be blank"));
            return;
        }
        for (AylaUser user : AylaCloud.users.values()) {
            if (token.equals(user.resetToken)) {
                if (weak(newPassword)) {
                    AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "password", PASSWORD_RULE));
                    return;
                }
                user.password = newPassword;
                user.resetToken = null;
                AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
                return;
            }
        }
        AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "reset_password_token", "is invalid"));
    }
}
