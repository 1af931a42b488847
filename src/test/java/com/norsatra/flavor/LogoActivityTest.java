/*
 * Robolectric test that builds the logo screen under the app's own Application and checks where
 * its two buttons lead: the login button to LoginActivity and the sign-up button to
 * InputAccountActivity.
 */
package com.norsatra.flavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.norsatra.flavor.activity.InputAccountActivity;
import com.norsatra.flavor.activity.LoginActivity;
import com.norsatra.flavor.activity.LogoActivity;
import com.norsatra.frontier.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void startsOnTheLogoScreenWhoseButtonsOpenLoginAndSignUp() {
        // Fails early if Robolectric did not create MyApplication, the Application the screens are
        // meant to run under.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

        logo.findViewById(R.id.button_login).performClick();
        // getNextStartedActivity removes the Intent it returns, so the read after the sign-up tap
        // sees only that tap's Intent.
        Intent login = shadowOf(logo).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logo.findViewById(R.id.button_signup).performClick();
        Intent signUp = shadowOf(logo).getNextStartedActivity();
        assertEquals(InputAccountActivity.class.getName(), signUp.getComponent().getClassName());
    }
}
