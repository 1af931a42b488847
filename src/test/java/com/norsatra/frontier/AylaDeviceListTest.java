/*
 * Robolectric tests of the device list screen: before each test a new account signs in, one
 * thermostat that is not a heat/cool model is registered to it, and DeviceActivity opens with its
 * device count recorded. Tests send synthetic touch events to list cells or click views, then
 * drain the main looper before asserting. One test changes the default locale, which is restored
 * after every test.
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.Thermostat;
import com.norsatra.frontier.activity.DeviceActivity;
import com.norsatra.frontier.activity.LoginActivity;
import com.norsatra.frontier.activity.MainActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Ayla line's device list: refreshing it, opening a thermostat (which sets its clock), unregistering one by dragging it to the trash. */
@RunWith(RobolectricTestRunner.class)
public class AylaDeviceListTest {
    private static int accounts;
    private final String email = "list" + (++accounts) + "@example.com";
    /**
     * Captured when the instance is created, so restoreTheLocale can undo the GERMANY default set
     * by one test.
     */
    private final Locale locale = Locale.getDefault();
    private DeviceActivity list;
    /**
     * Baseline count, read after the list's first load has finished.
     */
    private int listed;

    @Before
    public void openTheListOfTheUsersThermostats() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        AylaHome.signIn(email);
        AylaHome.addThermostat(email, false);
        list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        idle();
        listed = list.norsaTraDeviceList.size();
    }

    @After
    public void restoreTheLocale() {
        Locale.setDefault(locale);
    }

    private String count() {
        return ((TextView) list.findViewById(R.id.count_text_view)).getText().toString();
    }

    private View cell(int position) {
        // Position is the index among the list view's current child views, not the adapter index.
        return ((android.view.ViewGroup) list.findViewById(R.id.choose_device_list_view)).getChildAt(position)
                .findViewById(R.id.device_house_relative_layout);
    }

    private static int[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Screen coordinates of the view's middle; integer division drops half pixels.
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private static void touch(View v, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time equals its event time, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    @Test
    public void tappingTheTitleRefreshesTheList() {
        assertEquals(String.valueOf(listed), count());
        Thermostat t = AylaCloud.inRange().get(0);
        // Registering the thermostat directly on the cloud object changes nothing on screen until
        // the title is tapped.
        t.owner = email;
        t.online = true;
        list.findViewById(R.id.text_device_list_title).performClick();
        idle();
        assertEquals(String.valueOf(listed + 1), count());
        // The new thermostat appears at index listed, after the ones listed before.
        assertEquals(t.dsn, list.norsaTraDeviceList.get(listed).getDsn());
    }

    @Test
    public void openingAThermostatSetsItsClockAndShowsItsDashboard() throws InterruptedException {
        // the thermostat counts days from Monday whatever the phone's locale
        Locale.setDefault(Locale.GERMANY);
        com.aylanetworks.aylasdk.AylaProperty<Object> clock =
                list.norsaTraDeviceList.get(0).getAylaDevice().getProperty("set_clock");
        // The loop below compares this Date by reference, so any new update time object ends the
        // wait.
        java.util.Date before = clock.getDataUpdatedAt();
        View cell = cell(0);
        touch(cell, MotionEvent.ACTION_DOWN, center(cell));
        touch(cell, MotionEvent.ACTION_UP, center(cell));
        idle();
        assertEquals(MainActivity.class, AylaHome.follow(list).getClass());

        // Waits at most 100 rounds, about 2 s of real time, idling the main looper each round; if
        // the clock never updates, the assertions read the old value.
        for (int i = 0; i < 100 && clock.getDataUpdatedAt() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // day, seconds, minutes, hours in hex digits, sent as a number
        String word = String.format("%08x", Integer.parseInt(String.valueOf(clock.getValue())));
        Calendar london = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        // Calendar numbers Sunday 1 through Saturday 7; (d + 5) % 7 + 1 maps Monday 2 to 1 and
        // Sunday 1 to 7 whatever the locale.
        int monday1 = (london.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals(monday1, Integer.parseInt(word.substring(0, 2), 16));
        assertEquals(london.get(Calendar.HOUR_OF_DAY), Integer.parseInt(word.substring(6, 8), 16));
    }

    @Test
    public void draggingAThermostatToTheTrashUnregistersIt() {
        // The DSN is saved before the removal, to check the cloud's owner afterwards.
        String dsn = list.norsaTraDeviceList.get(0).getDsn();
        View cell = cell(0);
        int[] trash = center(list.findViewById(R.id.trash_image_view));
        touch(cell, MotionEvent.ACTION_DOWN, center(cell));
        touch(cell, MotionEvent.ACTION_MOVE, trash);
        touch(cell, MotionEvent.ACTION_MOVE, trash);
        touch(cell, MotionEvent.ACTION_UP, trash);
        idle();
        // Dropping the cell on the trash asks for confirmation before anything is unregistered.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Unregistering removes the thermostat from the screen's list and from the account's
        // device list, and clears its owner in the cloud.
        assertEquals(listed - 1, list.norsaTraDeviceList.size());
        assertEquals(listed - 1, AylaHome.devices().size());
        assertNull(AylaCloud.find(dsn).owner);
    }
}
