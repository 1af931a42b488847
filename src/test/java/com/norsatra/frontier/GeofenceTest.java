/*
 * Tests the geofence around a thermostat's home: setting it from the settings screen, the leave
 * notification and its override action, removal, restoring after a boot, and the debug mode.
 * Before each test a new account signs in, earlier tests' fences are removed, one thermostat is
 * added, the stored credentials and location permissions are set, the geocoding server is started
 * and the helper singleton is rebuilt. The phone is placed at HOME and today's program is written.
 * Phone moves go through moveTo, and checks read the notifications the helper posts.
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.aylanetworks.aylasdk.AylaProperty;
import com.google.android.gms.location.LocationServices;
import com.google.maps.geocoding.GeocodingServer;
import com.norsatra.frontier.activity.GeofenceActivity;
import com.norsatra.frontier.activity.LoginActivity;
import com.norsatra.frontier.activity.SettingActivity;
import com.norsatra.frontier.geofence.GeoFencingHelper;
import com.norsatra.frontier.moudle.NorsaTraDevice;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Ayla line's geofence: a home location for a thermostat, and the offer to override it when the phone leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobRunner.class)
public class GeofenceTest {
    private static final Pair<Double, Double> HOME = new Pair<>(51.50344, -0.12770); // 10 Downing Street
    /**
     * Static so each test's email, made in a field initialiser, differs from every earlier one.
     */
    private static int accounts;
    /** Thermostats of earlier tests: the location stand-in keeps their fences for the process. */
    private static final List<String> fenced = new java.util.ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String email = "geo" + (++accounts) + "@example.com";
    private NorsaTraDevice device;
    private GeoFencingHelper helper;

    @Before
    public void signInWithAThermostatAtHome() throws Exception {
        // The sign-in screen is built before signing in; only its effect on the session is used.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AylaHome.signIn(email);
        // Fence ids are the dsn plus "_entry" or "_exit"; removing the old ones keeps an earlier
        // test's thermostat from raising notifications here.
        for (String old : fenced) {
            LocationServices.getGeofencingClient(app).removeGeofences(java.util.Arrays.asList(old + "_entry", old + "_exit"));
        }
        // Recorded before the test runs, so the next setup removes this thermostat's fences too.
        String dsn = AylaHome.addThermostat(email, false);
        fenced.add(dsn);
        // The device object comes from the list so the helper and the test work on the list's
        // instance.
        for (NorsaTraDevice d : AylaHome.devices()) {
            if (d.getDsn().equals(dsn)) device = d;
        }
        ((MyApplication) app).device2 = device;
        // what the Ayla sign-in screen keeps for the geofence's own sign-in
        app.getSharedPreferences("use_info", Context.MODE_PRIVATE).edit()
                .putString("user", email).putString("pps", "Secret123").apply();
        // Both fine and background location must be granted before the helper can place fences.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Address lookups go to the server named by the app's geocoding URL.
        GeocodingServer.start(app.getString(R.string.geocoding_url));
        // The field named "instance" holds the one helper; clearing it makes getHelper below build
        // a new one for this application and test.
        Field instance = GeoFencingHelper.class.getDeclaredField("instance"); // one helper a process: this test's
        instance.setAccessible(true);
        instance.set(null, null);
        helper = GeoFencingHelper.Companion.getHelper(app);
        // The phone starts at HOME, inside any fence set around it.
        LocationServices.setPosition(HOME.getFirst(), HOME.getSecond());
        // today: a warm first period until 23:50, then cooler: leaving now is worth an offer to turn down
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The day is written as two digits, so Monday is "01".
        write("set_program", String.format("%02d", day) + "001500" + "BD1000BD1500BD1000BD1500BD1000");
    }

    private void write(String property, Object value) {
        @SuppressWarnings("unchecked")
        AylaProperty<Object> p = device.getAylaDevice().getProperty(property);
        // A failed write throws inside the error callback, so a rejected datapoint stops the test.
        p.createDatapointCloud(value, null, d -> { }, e -> { throw new AssertionError(e); });
        // Runs the looper so the write has completed before the caller goes on.
        idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms looper time and 20 ms real sleep, about 2 seconds of wall
        // time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification offer() {
        for (Notification n : notifications()) {
            // Only a notification with action buttons counts as the offer; debug notifications
            // carry none.
            if (n.actions != null) return n;
        }
        return null;
    }

    private void moveTo(double latitude, double longitude) throws InterruptedException {
        LocationServices.setPosition(latitude, longitude);
        // Ten short rounds give the location update and any fence event time to be handled; unlike
        // await, nothing is asserted.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void theHomeIsSetFromThePhonesPlaceAndItsAddressLookedUp() throws InterruptedException {
        // the device settings ask for the location permission, then open the geofence
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location was denied just before, so tapping the geofence button must first request
        // it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.geofence_image_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fed the granted result by hand, as the system would, after which the settings screen
        // opens the geofence screen.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        GeofenceActivity screen = AylaHome.follow(settings, GeofenceActivity.class);
        // Turning the fence on fills the address from the phone's place through the geocoding
        // lookup.
        screen.findViewById(R.id.fenceSwitchImg).performClick();
        EditText address = screen.findViewById(R.id.addressEditText);
        await(() -> address.getText().toString().startsWith("10 Downing Street"));

        // Replacing the address moves the home: the saved coordinates below differ from HOME.
        address.setText("221B Baker Street, London");
        // Turns on only the leave fence; the arrival fence stays off.
        screen.findViewById(R.id.fenceLeaveSwitchImg).performClick();
        screen.findViewById(R.id.confirm_image_button).performClick();
        await(screen::isFinishing);

        // The first saved setting is this thermostat's, since earlier fences were removed at
        // setup.
        GeoFencingHelper.Setting saved = helper.loadSettingsForBoot().get(0);
        assertEquals(51.52377, saved.getLocation().getFirst(), 1e-5);
        assertEquals(-0.15845, saved.getLocation().getSecond(), 1e-5);
        // The leave switch stores the screen's minimum leave distance as the exit distance.
        assertEquals(Double.valueOf(GeofenceActivity.LEAVE_MIN_DIST), helper.loadUserExitDistance(device.getDsn()));
        // The arrival fence was never turned on, so no enter distance is stored.
        assertNull(helper.loadUserEnterDistance(device.getDsn()));
        assertEquals("221B Baker Street, London", helper.loadUserAddressString(device.getDsn()));
    }

    @Test
    public void leavingHomeOffersAnOverrideThatOkSetsOnTheThermostat() throws Exception {
        // A leave distance of 1000 around HOME with no arrival distance; the moves below are
        // measured against it.
        helper.setDeviceLocation(device.getDsn(), HOME, null, 1000.0, null);
        idle();
        // No offer yet: the phone is still at HOME.
        assertNull(offer());

        moveTo(51.52377, -0.15845); // about 4 km away
        await(() -> offer() != null);
        // The first action is the OK button, matched by its title.
        Notification.Action ok = offer().actions[0];
        assertEquals(app.getString(R.string.notification_button_ok), ok.title.toString());
        // Sending the action's pending intent turns on the override, after which the offer is
        // gone.
        ok.actionIntent.send();
        // The override shows as status "1" once the thermostat's detail is updated.
        await(() -> "1".equals(device.getDeviceDetail().getOverrideStatus()));
        assertTrue(offer() == null);
    }

    @Test
    public void nothingIsOfferedInsideTheFenceOrWithTheFenceRemoved() throws InterruptedException {
        helper.setDeviceLocation(device.getDsn(), HOME, null, 1000.0, null);
        // Under 1 km from HOME stays inside the 1000 fence, so nothing is posted at all.
        moveTo(51.50998, -0.13372); // under 1 km away
        assertTrue(notifications().isEmpty());

        // Back home before removal, so the move out afterwards is not taken as the earlier leave.
        moveTo(HOME.getFirst(), HOME.getSecond());
        helper.removeGeofence(device.getDsn());
        moveTo(51.52377, -0.15845);
        assertTrue(notifications().isEmpty());
        // Removal also clears the saved settings a boot would restore.
        assertTrue(helper.loadSettingsForBoot().isEmpty());
    }

    @Test
    public void afterABootTheSavedFencesComeBackAsTheyWere() throws Exception {
        helper.setDeviceLocation(device.getDsn(), HOME, null, 1000.0, null);
        // Removed from the location client but still saved by the helper, which is what the boot
        // has to restore from.
        LocationServices.getGeofencingClient(app).removeGeofences(
                java.util.Arrays.asList(device.getDsn() + "_entry", device.getDsn() + "_exit")); // the reboot forgets them
        // Debug mode makes the helper post notifications for its own steps, such as "on boot".
        helper.setDebugModeEnable(true);
        // Sent only to this package, so only this app's boot receiver handles it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();

        // the leave fence is back, and no fence for coming home (it was off)
        assertEquals("on boot", lastText());
        // Leaving after the restore must raise the offer from the restored fence.
        moveTo(51.52377, -0.15845);
        await(() -> offer() != null);
        // The log shows a fence event only for the exit fence, none for the entry fence.
        assertFalse(ShadowLogContains(device.getDsn() + "_entry"));
        assertTrue(ShadowLogContains(device.getDsn() + "_exit"));
    }

    @Test
    public void tappingTheSwitchMoreThanFiveTimesTurnsOnTheDebugMode() {
        GeofenceActivity screen = Robolectric.buildActivity(GeofenceActivity.class).setup().get();
        // Six taps are one more than five, enough to turn debug mode on.
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.fenceSwitchImg).performClick();
        }
        // Debug mode is reported three ways: the helper's flag, a toast and a notification.
        assertTrue(helper.isDebugModeEnable());
        assertEquals("Enabled Debug Mode", ShadowToast.getTextOfLatestToast());
        assertEquals("Enabled Debug Mode", lastText());
    }

    private String lastText() {
        List<Notification> all = notifications();
        // The text of the most recent notification; a missing text becomes the string "null".
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static boolean ShadowLogContains(String text) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Matches the helper's log line for a fence event with this id.
            if (item.msg != null && item.msg.contains("send Notification: onGeofenceEvent: " + text)) return true;
        }
        return false;
    }
}
