/*
 * Drives the account screens end to end under Robolectric: sign-up, logout, login with the
 * remembered account, privacy-policy consent, password reset by e-mail and by phone, code
 * resending, account deletion and refused input. Helpers from TuyaScreens tap, type, follow
 * started activities, read the latest alert text and fetch the verification code sent for an
 * account. The private helpers here chain those into the login and reset flows. Each test uses its
 * own account name, and openLogin logs out first, so the logo screen always offers its buttons.
 */
package com.norsatra.flavor;

import static com.norsatra.flavor.TuyaScreens.alert;
import static com.norsatra.flavor.TuyaScreens.code;
import static com.norsatra.flavor.TuyaScreens.follow;
import static com.norsatra.flavor.TuyaScreens.idle;
import static com.norsatra.flavor.TuyaScreens.logOut;
import static com.norsatra.flavor.TuyaScreens.signUp;
import static com.norsatra.flavor.TuyaScreens.tap;
import static com.norsatra.flavor.TuyaScreens.type;
import static com.norsatra.flavor.TuyaScreens.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import com.norsatra.flavor.activity.ConfirmationCodeActivity;
import com.norsatra.flavor.activity.DeleteAccountActivity;
import com.norsatra.flavor.activity.DeviceActivity;
import com.norsatra.flavor.activity.InputAccountActivity;
import com.norsatra.flavor.activity.InputPasswordActivity;
import com.norsatra.flavor.activity.LoginActivity;
import com.norsatra.flavor.activity.LogoActivity;
import com.norsatra.frontier.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import tw.rendalia.kikit.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class TuyaAccountTest {
    /**
     * Application context, used only to resolve the string resources the screens are expected to
     * show.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * With a session open, the logo screen goes straight on to the device list (see the first
     * test), so logging out is needed for the login button to be reachable.
     */
    private static LoginActivity openLogin() {
        logOut();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        tap(logo, R.id.button_login);
        return follow(logo, LoginActivity.class);
    }

    /**
     * Fills both fields and taps login; the caller checks the outcome, which may be an alert, a
     * toast or a new screen.
     */
    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.edittext_login_account, account);
        type(login, R.id.edittext_login_password, password);
        tap(login, R.id.button_login);
    }

    /** A wrong password shows the cloud's error; the right one opens the device list. */
    private static void logInAfterAWrongPassword(LoginActivity login, String account, String wrong, String right) {
        logIn(login, account, wrong);
        // The error code itself is the alert text here, not a translated message.
        assertEquals("USER_PASSWD_WRONG", alert());
        logIn(login, account, right);
        follow(login, DeviceActivity.class);
    }

    /** Forgot password from the login screen; ends on the logo screen. */
    private static void resetPassword(String account, String password) {
        LoginActivity login = openLogin();
        tap(login, R.id.button_login_forget);
        // Reads inside out: the forget button leads to account input, validate is given the
        // account and the new password, and the flow must end back on the logo screen.
        follow(validate(follow(login, InputAccountActivity.class), account, password), LogoActivity.class);
    }

    @Test
    public void signUpByEmailLogsInAndALaterStartGoesStraightToTheDeviceList() {
        // signUp leaves the account logged in, which both the assertion and the fresh logo screen
        // below rely on.
        signUp("signup@t.com", "abc123");
        assertTrue(AccountManager.getInstance().isLogin());

        // A newly built logo screen stands for a later app start; with the session kept it
        // forwards to the device list.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        follow(logo, DeviceActivity.class);
    }

    @Test
    public void logOutThenLogInWithTheRememberedAccountAfterAWrongPassword() {
        DeviceActivity list = signUp("login@t.com", "abc123");
        // Logging out from the device list must return to the logo screen and drop the session.
        tap(list, R.id.image_logout);
        LogoActivity logo = follow(list, LogoActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());

        tap(logo, R.id.button_login);
        LoginActivity login = follow(logo, LoginActivity.class);
        // The login field is prefilled with the account that last logged in, here the one just
        // signed up.
        assertEquals("login@t.com", ((android.widget.TextView) login.findViewById(R.id.edittext_login_account)).getText().toString());
        logInAfterAWrongPassword(login, "login@t.com", "wrong1", "abc123");
    }

    @Test
    public void aFirstLoginGoesOnOnlyOnceThePrivacyPolicyIsAgreed() {
        LoginActivity login = openLogin();
        logIn(login, "first@t.com", "abc123");
        // Without the privacy box ticked the login stops on the phone: only a toast appears and no
        // cloud error alert is shown.
        assertEquals(context.getString(R.string.agree_privacy_policy), ShadowToast.getTextOfLatestToast());
        assertEquals(null, alert());

        tap(login, R.id.group_private_policy);
        logIn(login, "first@t.com", "abc123");
        assertEquals("USER_NOT_EXISTS", alert());
    }

    @Test
    public void resetPasswordByEmailThenOnlyTheNewPasswordLogsIn() {
        signUp("reset@t.com", "abc123");
        resetPassword("reset@t.com", "new123");
        // A successful reset ends with a confirmation toast.
        assertEquals(context.getString(R.string.forgot_confirm_success), ShadowToast.getTextOfLatestToast());

        // After the reset abc123 is the wrong password and must be refused before new123 logs in.
        logInAfterAWrongPassword(openLogin(), "reset@t.com", "abc123", "new123");
    }

    @Test
    public void phoneAccountSignsUpResetsAndLogsIn() {
        // A digits-only account takes the phone path through the same sign-up, reset and login
        // screens.
        signUp("5550100", "abc123");
        resetPassword("5550100", "new123");
        LoginActivity login = openLogin();
        logIn(login, "5550100", "new123");
        follow(login, DeviceActivity.class);
    }

    @Test
    public void aSecondPhoneCodeWithinAMinuteCarriesOnWithTheFirst() {
        LoginActivity login = openLogin();
        tap(login, R.id.button_login_forget);
        InputAccountActivity input = follow(login, InputAccountActivity.class);
        type(input, R.id.edittext_account, "5550200");
        tap(input, R.id.btn_next);
        // Keeps the code sent for the first request so the second request can be compared with it.
        String first = code("5550200");
        follow(input, ConfirmationCodeActivity.class);
        // Taps next again on the same account screen within the minute; the assertion below
        // expects the first code to stay valid instead of a new one being issued.
        tap(input, R.id.btn_next);
        follow(input, ConfirmationCodeActivity.class);
        assertEquals(first, code("5550200"));
    }

    @Test
    public void deleteAccountFromTheDeviceListThenItNoLongerLogsIn() {
        DeviceActivity list = signUp("delete@t.com", "abc123");
        tap(list, R.id.button_delete_account);
        DeleteAccountActivity delete = follow(list, DeleteAccountActivity.class);
        type(delete, R.id.edittext_login_account, "delete@t.com");
        type(delete, R.id.edittext_login_password, "wrong1");
        tap(delete, tw.rendalia.kikit.R.id.btn_confirm);
        // A wrong password must raise the error and leave the session in place, so nothing is
        // deleted.
        assertEquals("USER_PASSWD_WRONG", alert());
        assertTrue(AccountManager.getInstance().isLogin());

        type(delete, R.id.edittext_login_password, "abc123");
        tap(delete, tw.rendalia.kikit.R.id.btn_confirm);
        // The success dialog's positive button, not the deletion itself, is what moves on to the
        // login screen.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.you_have_delete_your_account), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        LoginActivity login = follow(delete, LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLogin());

        // The deleted account no longer exists, so its old credentials now meet USER_NOT_EXISTS.
        logIn(login, "delete@t.com", "abc123");
        assertEquals("USER_NOT_EXISTS", alert());
    }

    @Test
    public void anEmptyAccountAWrongOrEmptyCodeAndAWeakPasswordAreRefused() {
        // Logged out so the logo screen shows its sign-up button instead of forwarding to the
        // device list.
        logOut();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        tap(logo, R.id.button_signup);
        InputAccountActivity input = follow(logo, InputAccountActivity.class);
        // Next with an empty account is refused with a prompt for the account.
        tap(input, R.id.btn_next);
        assertEquals(context.getString(R.string.please_enter_account), alert());

        type(input, R.id.edittext_account, "refused@t.com");
        tap(input, R.id.btn_next);
        ConfirmationCodeActivity confirm = follow(input, ConfirmationCodeActivity.class);
        tap(confirm, R.id.button_confirmation_send);
        assertEquals(context.getString(R.string.please_enter_confirmation_code), alert());
        String right = code("refused@t.com");
        // The wrong code is chosen so it can never match: if the sent code is 000000 the test
        // types 000001, otherwise 000000.
        type(confirm, R.id.edittext_confirmation_input_code, right.equals("000000") ? "000001" : "000000");
        tap(confirm, R.id.button_confirmation_send);
        assertEquals(context.getString(R.string.tuya_error_CODE_WRONG), alert());
        // A wrong code must keep the user on the code screen, so no activity has been started.
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());

        type(confirm, R.id.edittext_confirmation_input_code, right);
        tap(confirm, R.id.button_confirmation_send);
        InputPasswordActivity password = follow(confirm, InputPasswordActivity.class);
        // abcdef is refused while abc123 passes in the other tests, so a password of letters only
        // fails the password check and nothing logs in.
        type(password, R.id.edittext_password, "abcdef");
        tap(password, R.id.btn_next);
        assertEquals(context.getString(R.string.sign_password_ver_is_null), alert());
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
