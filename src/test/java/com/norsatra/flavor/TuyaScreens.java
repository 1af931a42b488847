package com.norsatra.flavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.norsatra.flavor.activity.ConfirmationCodeActivity;
import com.norsatra.flavor.activity.DeviceActivity;
import com.norsatra.flavor.activity.InputAccountActivity;
import com.norsatra.flavor.activity.InputPasswordActivity;
import com.norsatra.flavor.activity.LogoActivity;
import com.norsatra.frontier.R;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import tw.rendalia.kikit.AccountManager;
import tw.rendalia.kikit.SuccessListener;

/** Drives the Tuya line's screens as a user does, for the tests beside it. */
final class TuyaScreens {
    private TuyaScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Starts the activity that {@code from} started last, which must be of class {@code c}. */
    static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, next).setup().get();
        idle();
        return a;
    }

    /** The last validation code the cloud "sent" to this account (its log line). */
    static String code(String account) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("TuyaCloud".equals(item.tag) && item.msg.startsWith("validation code for " + account + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** The message of the latest alert, which is dismissed. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        String message = shadowOf(d).getMessage().toString();
        d.dismiss();
        return message;
    }

    /** Signs up from the logo screen: account, the code from the log, password; ends on the device list. */
    static void logOut() {
        AccountManager.getInstance().logout((SuccessListener<Void>) null, null);
        idle();
    }

    static DeviceActivity signUp(String account, String password) {
        logOut();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        tap(logo, R.id.button_signup);
        return follow(validate(follow(logo, InputAccountActivity.class), account, password), DeviceActivity.class);
    }

    /** From the account screen: the account, the code the cloud logged for it, the password; returns the password screen. */
    static InputPasswordActivity validate(InputAccountActivity input, String account, String password) {
        type(input, R.id.edittext_account, account);
        tap(input, R.id.btn_next);
        ConfirmationCodeActivity confirm = follow(input, ConfirmationCodeActivity.class);
        type(confirm, R.id.edittext_confirmation_input_code, code(account));
        tap(confirm, R.id.button_confirmation_send);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("no spinner left up", loading == null || !loading.isShowing());
        InputPasswordActivity screen = follow(confirm, InputPasswordActivity.class);
        type(screen, R.id.edittext_password, password);
        tap(screen, R.id.btn_next);
        return screen;
    }
}
