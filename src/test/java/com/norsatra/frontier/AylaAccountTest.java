/*
 * Robolectric tests of the account flows that start at the login screen. They cover sign-up and
 * confirmation, sign-in, a kept session, resending the confirmation mail, resetting a password by
 * code or by link, and calls made on AccountManager directly. Codes the cloud sends are read back
 * from its log lines, so a test can act on the newest one. A fresh LoginActivity is built before
 * each test, and each test object gets its own address, so one test's accounts never collide with
 * another's.
 */
package com.norsatra.frontier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norsatra.frontier.AylaHome.follow;
import static com.norsatra.frontier.AylaHome.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import com.norsatra.frontier.activity.AccountOperationActivity;
import com.norsatra.frontier.activity.ConfirmationCodeActivity;
import com.norsatra.frontier.activity.DeviceActivity;
import com.norsatra.frontier.activity.ForgetPasswordActivity;
import com.norsatra.frontier.activity.LoginActivity;
import com.norsatra.frontier.activity.ResendEmailActivity;
import com.norsatra.frontier.activity.ResetPasswordActivity;
import com.norsatra.frontier.activity.ResetPasswordWithCodeActivity;
import com.norsatra.frontier.activity.SignUpActivity;
import com.norsatra.frontier.util.AccountManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Ayla line's account jobs, from its first screen, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AylaAccountTest {
    /**
     * Counts test objects; the email initializer bumps it, so each test signs up an address no
     * earlier test in the run used.
     */
    private static int accounts;
    private final String email = "acct" + (++accounts) + "@example.com";
    private LoginActivity login;

    @Before
    public void startApp() {
        // The idle after setup runs the start-up work, which can already forward a signed-in user,
        // as the kept-session test checks.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
    }

    /** The last token the stand-in cloud "mailed" to this address. */
    static String token(String kind, String email) {
        String prefix = kind + " token for " + email + ": ";
        String token = null;
        // Scans every line in order and keeps the last match, so after a resend the newer token
        // wins; returns null when none was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AylaCloud")) {
            if (item.msg.startsWith(prefix)) token = item.msg.substring(prefix.length());
        }
        return token;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when no alert was ever shown.
        assertNotNull("no alert", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private static void pressOk() {
        // Presses the positive button of the newest alert, then idles so the button's follow-up
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void signIn(String password) {
        type(login, R.id.edittext_login_account_input, email);
        type(login, R.id.edittext_login_password_input, password);
        tap(login, R.id.button_login);
    }

    /** An account signed up and confirmed through AccountManager, as the screens do. */
    private void confirmedAccount(String password) {
        // Signs up with fixed names and country and confirms with the logged code; the success
        // callbacks do nothing, so a failure shows up only at a later sign-in.
        AccountManager.getInstance().signUp(login, email, password, "Ann", "Smith", "UK", u -> { }, null);
        idle();
        AccountManager.getInstance().confirmCode(token("confirmation", email), r -> { }, null);
        idle();
    }

    @Test
    public void signUpConfirmAndSignInThroughTheScreens() {
        tap(login, R.id.button_login_sign_up);
        AccountOperationActivity operations = follow(login, AccountOperationActivity.class);
        tap(operations, R.id.button_account_sign_up);
        SignUpActivity signUp = follow(operations, SignUpActivity.class);
        // The address is padded with spaces; the later token lookup by the bare address finds a
        // code only if sign-up trimmed it.
        type(signUp, R.id.edittext_signup_account_input, " " + email + " ");
        type(signUp, R.id.edittext_signup_password_input, "Secret123");
        type(signUp, R.id.edittext_signup_confirm_password_input, "Secret123");
        type(signUp, R.id.edittext_signup_last_name_input, "Smith");
        type(signUp, R.id.edittext_signup_first_name_input, "Ann");
        type(signUp, R.id.edittext_signup_country_input, "UK");
        tap(signUp, R.id.button_signup);
        // Sign-up success is an alert, and OK leads back to the login screen.
        assertEquals(text(R.string.sign_success), alertMessage());
        pressOk();
        follow(signUp, LoginActivity.class);

        // not confirmed yet: no sign-in
        signIn("Secret123");
        assertTrue(alertMessage().contains("confirm your account"));
        // An unconfirmed account gets an alert and no next screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The operations screen from before is still alive and is used again to enter the code.
        tap(operations, R.id.button_account_enter_code);
        ConfirmationCodeActivity confirm = follow(operations, ConfirmationCodeActivity.class);
        type(confirm, R.id.edittext_confirmation_input_code, "wrong");
        tap(confirm, R.id.button_confirmation_send);
        // A wrong code is rejected with its own message before the real one is tried.
        assertEquals(text(R.string.confirmation_token_is_invalid), alertMessage());
        type(confirm, R.id.edittext_confirmation_input_code, token("confirmation", email));
        tap(confirm, R.id.button_confirmation_send);
        pressOk();
        follow(confirm, LoginActivity.class);

        signIn("Secret12");
        // A wrong password gets the cloud's message as is; the right one opens the device list and
        // sets the login state.
        assertEquals("Invalid email or password.", alertMessage());
        signIn("Secret123");
        follow(login, DeviceActivity.class);
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void aKeptSessionSignsInAtStartUntilSignOut() {
        confirmedAccount("Secret123");
        signIn("Secret123");
        DeviceActivity devices = follow(login, DeviceActivity.class);

        // next start of the app
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second login screen stands for the next launch: the kept session sends it on to the
        // device list without any typing.
        idle();
        follow(again, DeviceActivity.class);

        // Sign-out asks first; OK returns to login and clears the session, so a later launch stays
        // on the login screen.
        tap(devices, R.id.image_logout);
        pressOk();
        follow(devices, LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());
        LoginActivity afterSignOut = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        assertNull(shadowOf(afterSignOut).getNextStartedActivity());
    }

    @Test
    public void resendingTheMailGivesAWorkingCode() {
        AccountManager.getInstance().signUp(login, email, "Secret123", "Ann", "Smith", "UK", u -> { }, null);
        idle();
        // The first code is taken right after sign-up, before the resend adds a newer one to the
        // log.
        String first = token("confirmation", email);
        ResendEmailActivity resend = Robolectric.buildActivity(ResendEmailActivity.class).setup().get();
        // Text that is not an address is rejected with an alert.
        type(resend, R.id.edittext_resend_email_input, "not-a-mail");
        tap(resend, R.id.button_resend_email_send);
        assertEquals(text(R.string.sign_account_ver_is_not_email), alertMessage());
        // A trailing space is accepted, and here success is a toast, not an alert.
        type(resend, R.id.edittext_resend_email_input, email + " ");
        tap(resend, R.id.button_resend_email_send);
        assertEquals(text(R.string.sign_success), ShadowToast.getTextOfLatestToast());
        String second = token("confirmation", email);
        assertFalse(second.equals(first));

        List<Exception> errors = new ArrayList<>();
        AccountManager.getInstance().confirmCode(first, r -> { }, errors::add);
        idle();
        AccountManager.getInstance().confirmCode(second, r -> { }, errors::add);
        idle();
        // Exactly one of the two codes is refused, and the sign-in that follows shows the account
        // did get confirmed.
        assertEquals(1, errors.size());
        signIn("Secret123");
        follow(login, DeviceActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        confirmedAccount("Secret123");
        tap(login, R.id.button_login_forget_password);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        // An empty account field is refused with an alert.
        tap(forget, R.id.button_forget_password_send);
        assertEquals(text(R.string.sign_account_ver_is_null), alertMessage());
        // A leading space is accepted; OK on the success alert opens the code-reset screen.
        type(forget, R.id.edittext_forget_password_account_input, " " + email);
        tap(forget, R.id.button_forget_password_send);
        assertEquals(text(R.string.forgot_success), alertMessage());
        pressOk();
        ResetPasswordWithCodeActivity reset = follow(forget, ResetPasswordWithCodeActivity.class);

        type(reset, R.id.edittext_reset_password_input, "Newpass99");
        type(reset, R.id.edittext_reset_confirm_password_input, "Newpass99");
        tap(reset, R.id.button_reset_password);
        // A new password without a code is refused as an empty field, and a wrong code then gets
        // its own message.
        assertEquals(text(R.string.sign_column_is_empty), alertMessage());
        type(reset, R.id.edittext_reset_code_input, "wrong");
        tap(reset, R.id.button_reset_password);
        assertEquals(text(R.string.wrong_code), alertMessage());
        type(reset, R.id.edittext_reset_code_input, token("password reset", email));
        tap(reset, R.id.button_reset_password);
        follow(reset, LoginActivity.class);
        // A static flag on LoginActivity records that a code reset went through.
        assertTrue(LoginActivity.resetPasswordWithTokenConfirmed);

        signIn("Secret123");
        // The old password no longer works, and the new one does.
        assertEquals("Invalid email or password.", alertMessage());
        signIn("Newpass99");
        follow(login, DeviceActivity.class);
    }

    @Test
    public void theTokenLinkResetsThePassword() {
        confirmedAccount("Secret123");
        ResetPasswordActivity noToken = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // With no "token" extra the link screen reports an invalid token and returns to login.
        tap(noToken, R.id.button_reset_password);
        assertEquals(text(R.string.forgot_error_token_invalid), ShadowToast.getTextOfLatestToast());
        follow(noToken, LoginActivity.class);

        AccountManager.getInstance().forgotPassword(login, email, r -> { }, null);
        idle();
        // Builds the intent a reset link would, carrying the mailed token as the "token" extra.
        Intent link = new Intent(login, ResetPasswordActivity.class).putExtra("token", token("password reset", email));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, link).setup().get();
        type(reset, R.id.edittext_reset_password_input, "Linkpass77");
        // The confirmation is one character short, so the mismatch toast comes first.
        type(reset, R.id.edittext_reset_confirm_password_input, "Linkpass7");
        tap(reset, R.id.button_reset_password);
        assertEquals(text(R.string.sign_password_confirm_ver_is_error), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edittext_reset_confirm_password_input, "Linkpass77");
        tap(reset, R.id.button_reset_password);
        // Matching passwords reset it; success is a toast, and the new password signs in.
        assertEquals(text(R.string.forgot_confirm_success), ShadowToast.getTextOfLatestToast());
        follow(reset, LoginActivity.class);
        signIn("Linkpass77");
        follow(login, DeviceActivity.class);
    }

    @Test
    public void otherAccountCallsWorkThroughTheCloud() {
        AccountManager accounts = AccountManager.getInstance();
        List<String> done = new ArrayList<>();
        // A social sign-in with an id made from the address leaves the manager logged in.
        accounts.loginByGoogle(login, "g-" + email, r -> done.add("google"), null);
        idle();
        assertTrue(accounts.isLogin());
        // Each callback appends a tag, so the final list checks both the values and the order of
        // the calls.
        accounts.getAllowSupportMeta((value, error) -> {
            done.add("unset " + value + " " + (error != null));
            return null;
        });
        idle();
        // Reading before any write gave a null value and an error; each write reports a null
        // error, and the read after the second write returns false.
        accounts.setAllowSupportMeta(true, error -> {
            done.add("set " + error);
            return null;
        });
        idle();
        accounts.setAllowSupportMeta(false, error -> {
            done.add("updated " + error);
            return null;
        });
        idle();
        accounts.getAllowSupportMeta((value, error) -> {
            done.add("read " + value);
            return null;
        });
        idle();
        // The cache holds the last value as the string "false".
        assertEquals("false", accounts.getAllowSupportMataCache());
        accounts.loginByFacebook(new android.webkit.WebView(login), r -> done.add("facebook"), null);
        idle();

        // An email account is made and then deleted with its password, so signing in with it
        // afterwards calls the failure callback, tagged "gone".
        confirmedAccount("Secret123");
        accounts.deleteAccount(email, "Secret123", r -> done.add("deleted"), null);
        idle();
        accounts.login(login, email, "Secret123", r -> done.add("signed in"), e -> done.add("gone"));
        idle();
        // Each entry is added when its callback runs during the idle after its call, which fixes
        // the order of the list.
        assertEquals(List.of("google", "unset null true", "set null", "updated null", "read false", "facebook",
                "deleted", "gone"), done);
    }
}
