package com.norsatra.frontier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.Thermostat;
import com.norsatra.frontier.activity.DeviceActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.AccountManager;
import com.norsatra.frontier.util.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A user of the Ayla line, signed up, confirmed and signed in through frontier's AccountManager,
 * with thermostats of the stand-in cloud registered to the account (through the cloud's own API:
 * a thermostat in range is given an owner and goes online), and the device list that opens them.
 */
final class AylaHome {
    private static final String PASSWORD = "Secret123";

    private AylaHome() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(String email) {
        AccountManager accounts = AccountManager.getInstance();
        accounts.signUp(RuntimeEnvironment.getApplication(), email, PASSWORD, "Jo", "Smith", "UK", u -> { }, AylaHome::failed);
        idle();
        String prefix = "confirmation token for " + email + ": ";
        String token = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AylaCloud")) {
            if (item.msg.startsWith(prefix)) token = item.msg.substring(prefix.length());
        }
        accounts.confirmCode(token, r -> { }, AylaHome::failed);
        idle();
        accounts.login(RuntimeEnvironment.getApplication(), email, PASSWORD, r -> { }, AylaHome::failed);
        idle();
    }

    /** Registers thermostats to the user until one is (or is not) a heat/cool model; returns its DSN. */
    static String addThermostat(String email, boolean heatCool) {
        while (true) {
            Thermostat t = AylaCloud.inRange().get(0);
            t.owner = email;
            t.online = true;
            for (NorsaTraDevice d : devices()) {
                if (d.getDsn().equals(t.dsn) && d.getDeviceDetail().isSystemModeSupportHeatCool() == heatCool) return t.dsn;
            }
            t.owner = "spare@example.com"; // the other kind: off this account and out of range
        }
    }

    static List<NorsaTraDevice> devices() {
        List<NorsaTraDevice> found = new ArrayList<>();
        DeviceManager.getInstance().getDeviceList(found::addAll, AylaHome::failed);
        idle();
        return found;
    }

    /** Opens the device list and taps the thermostat: returns the screen the app opens for it. */
    static Activity open(String dsn) {
        DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        idle();
        int position = -1;
        for (int i = 0; i < list.norsaTraDeviceList.size(); i++) {
            if (list.norsaTraDeviceList.get(i).getDsn().equals(dsn)) position = i;
        }
        View cell = cells(list.findViewById(R.id.choose_device_list_view), new ArrayList<>()).get(position);
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        return follow(list);
    }

    private static List<View> cells(View v, List<View> out) {
        if (v.getId() == R.id.device_house_relative_layout) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Starts the screen that the activity started last. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(c, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Activity next = follow(from);
        assertEquals(expected, next.getClass());
        return expected.cast(next);
    }

    private static void failed(Exception e) {
        org.junit.Assert.fail(String.valueOf(e));
    }
}
