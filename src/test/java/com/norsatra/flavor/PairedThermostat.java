package com.norsatra.flavor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.norsatra.flavor.activity.MainActivity;
import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import tw.rendalia.kikit.AccountManager;
import tw.rendalia.kikit.DeviceManager;
import tw.rendalia.kikit.HomeManager;
import tw.rendalia.kikit.model.Home;

/**
 * A signed-up, logged-in account with one paired thermostat, set up through kikit's managers the way the
 * app's screens call them, and the dashboard of that thermostat. The tests put the phone, and so the thermostat
 * paired from it, in a zone where it is 3 a.m. now: before the first period of the day (06:00), so the times the
 * screens show are known.
 */
final class PairedThermostat {
    static final String PASSWORD = "secret12";
    private static final Function1<Exception, Unit> FAIL = e -> {
        throw new AssertionError(e);
    };
    private static final Function0<Unit> OK = () -> Unit.INSTANCE;

    private PairedThermostat() {
    }

    /** Puts the phone in a zone where it is 3 a.m. during a test. */
    static TestRule atThreeInTheMorning() {
        return new ExternalResource() {
            private TimeZone before;

            @Override
            protected void before() {
                before = TimeZone.getDefault();
                TimeZone.setDefault(zoneAt(3));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(before);
            }
        };
    }

    /** A zone where it is now [hour] o'clock. */
    static TimeZone zoneAt(int hour) {
        int off = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        if (off > 14) off -= 24;
        return TimeZone.getTimeZone(off >= 0 ? "Etc/GMT-" + off : "Etc/GMT+" + -off);
    }

    /** Signs up an e-mail account (country code 1) with the code the cloud writes to the log; it stays logged in. */
    static void signUp(String email) {
        AccountManager accounts = AccountManager.getInstance();
        accounts.getRegisterEmailValidateCode("1", email, OK, FAIL);
        idle(0);
        String code = TuyaScreens.code(email);
        assertNotNull(code);
        accounts.registerAccountWithEmail("1", email, PASSWORD, code, OK, FAIL);
        idle(0);
    }

    /** Signs up [email], makes a home and pairs a thermostat into it; returns the device id, known to DeviceManager. */
    static String pair(String email) {
        signUp(email);
        long[] homeId = new long[1];
        List<String> none = new ArrayList<>();
        HomeManager homes = HomeManager.getInstance();
        homes.createHome("Home", 0.0, 0.0, "", none, (Function1<Home, Unit>) home -> {
            homeId[0] = home.getId();
            return Unit.INSTANCE;
        }, FAIL);
        idle(0);
        String[] token = new String[1];
        String[] devId = new String[1];
        homes.requireAddDeviceToken(homeId[0], (Function1<String, Unit>) t -> {
            token[0] = t;
            return Unit.INSTANCE;
        }, FAIL);
        idle(0);
        homes.pairDevice(token[0], "home-wifi", "wifipass", true, 100L, RuntimeEnvironment.getApplication(),
                (Function1<DeviceBean, Unit>) bean -> {
                    devId[0] = bean.getDevId();
                    return Unit.INSTANCE;
                }, FAIL);
        idle(3000);
        DeviceManager.getInstance().getDeviceList(homeId[0], (list, e) -> Unit.INSTANCE);
        idle(0);
        assertNotNull(devId[0]);
        return devId[0];
    }

    static ActivityController<MainActivity> dashboard(String devId) {
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DEVICE_ID", devId)).setup();
        idle(0);
        return main;
    }

    /** Taps [id] on [from] and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        idle(0);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            @SuppressWarnings("unchecked")
            Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
            T screen = Robolectric.buildActivity(c, next).setup().get();
            idle(0);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** A finger on [v] for [ms] milliseconds. */
    static void touch(View v, long ms) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }
}
