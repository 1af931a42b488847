/*
 * Sets up a new thermostat from the search screen in both modes, access point and Bluetooth, and
 * checks the result in the cloud's records and on the device list. Each test signs in a new
 * account and prepares the home radio; search then picks the thermostat from the scan and opens
 * the network screen, and connect or join types the credentials. Because the app works with its
 * own timers and background callbacks, every wait goes through await, which runs the main looper
 * and sleeps in real time. The final test exercises the check that tells the thermostat's own
 * access point from home networks.
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.Thermostat;
import com.norsatra.frontier.activity.DeviceAPSettingActivity;
import com.norsatra.frontier.activity.DeviceActivity;
import com.norsatra.frontier.activity.LoginActivity;
import com.norsatra.frontier.activity.SearchActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import tw.rendalia.norsatra.AylaBLEWifiSetupManager;
import tw.rendalia.norsatra.SetupManager;

/** Setting up a new thermostat from the Ayla line's search screen, over its Wi-Fi access point and over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class AylaSetupTest {
    /**
     * Static, and incremented in a field initialiser, so each test instance gets a distinct email.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Computed once per instance; the access point test checks the new thermostat's owner against
     * it.
     */
    private final String email = "setup" + (++accounts) + "@example.com";

    @Before
    public void signInAtHome() {
        // The sign-in screen is built once before signing in; only the session it leaves behind is
        // used.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AylaHome.signIn(email);
        // Prepares the home Wi-Fi the network lists and the credentials are checked against.
        HomeRadio.setUp(app);
    }

    /** Runs the main looper, in real time too (the app's timers), until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms of looper time plus 50 ms of real sleep, so about 15 seconds
        // of wall time before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checks the condition once more, so a timeout fails the test here instead of letting it
        // go on.
        assertTrue(condition.getAsBoolean());
    }

    /** The search screen in one mode, after its scan: taps the thermostat with this name and opens the next screen. */
    private DeviceAPSettingActivity search(boolean ble, String name) throws InterruptedException {
        // The mode must be set before the search screen is built.
        SetupManager.getInstance().setBLE(ble);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListViewCells cells = new ListViewCells(search.findViewById(R.id.device_list_view));
        // Cells are matched by the last 12 characters of the thermostat's name, the tail the
        // cell's label ends with.
        await(() -> cells.withText(name.substring(name.length() - 12)) != null);
        cells.withText(name.substring(name.length() - 12)).findViewById(R.id.device_image_view).performClick();
        // Tapping the cell starts the next screen only after the app's own steps, so the wait
        // lasts until that start is recorded.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        DeviceAPSettingActivity setting = AylaHome.follow(search, DeviceAPSettingActivity.class);
        // The network list fills in asynchronously, once the thermostat has reported what it sees.
        await(() -> ((ListView) setting.findViewById(R.id.listview_device_ap_list)).getCount() > 0);
        return setting;
    }

    private static List<String> networks(DeviceAPSettingActivity setting) {
        ListView list = setting.findViewById(R.id.listview_device_ap_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter instead of reading the list's children, so rows
            // that were never laid out are included too.
            names.add(list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.name).getText().toString());
        }
        return names;
    }

    /** Picks a network, types a password and connects. */
    private static void connect(DeviceAPSettingActivity setting, String ssid, String password) {
        ListView list = setting.findViewById(R.id.listview_device_ap_list);
        // The ssid must be one of the listed networks; its index is the position clicked.
        int position = networks(setting).indexOf(ssid);
        // The click opens a password dialog; the latest dialog shown is taken to be that one.
        list.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.edittext_wifi_password_input).setText(password);
        dialog.findViewById(R.id.button_wifi_confirm).performClick();
    }

    /** Connects with the network's password: returns the device list the app goes back to. */
    private static DeviceActivity join(DeviceAPSettingActivity setting, String ssid, String password) throws InterruptedException {
        connect(setting, ssid, password);
        // A right password ends with the app starting the device list screen.
        await(() -> shadowOf(setting).peekNextStartedActivity() != null);
        return AylaHome.follow(setting, DeviceActivity.class);
    }

    private static boolean listed(String dsn) {
        for (NorsaTraDevice d : AylaHome.devices()) {
            if (d.getDsn().equals(dsn)) return true;
        }
        return false;
    }

    @Test
    public void aThermostatSetUpOverItsAccessPointJoinsTheList() throws InterruptedException {
        // The first thermostat the cloud reports in range is set up; its fields are checked
        // afterwards.
        Thermostat t = AylaCloud.inRange().get(0);
        DeviceAPSettingActivity setting = search(false, t.ssid);
        // The search screen passes the chosen thermostat's SSID on to the network screen.
        assertEquals(t.ssid, setting.getIntent().getStringExtra(DeviceAPSettingActivity.TARGET_SSID));
        // the thermostat offers the networks it sees, less the access points of thermostats
        assertEquals(Arrays.asList(HomeRadio.HOME_SSID, "KingI-Guest", "Café"), networks(setting));

        // Joining with the right password lists the thermostat and records this test's account as
        // its owner.
        DeviceActivity list = join(setting, HomeRadio.HOME_SSID, HomeRadio.HOME_PASSWORD);
        assertTrue(listed(t.dsn));
        assertEquals(email, t.owner);
        // The account starts with no thermostats, so exactly one is listed after setup.
        assertEquals(1, list.norsaTraDeviceList.size());
    }

    @Test
    public void aWrongWifiPasswordShowsTheAppsErrorAndAddsNoThermostat() throws InterruptedException {
        Thermostat t = AylaCloud.inRange().get(0);
        DeviceAPSettingActivity setting = search(false, t.ssid);
        connect(setting, HomeRadio.HOME_SSID, "wrong123");
        // The error is the app's own string, compared with the message of the latest alert.
        String wrong = app.getString(R.string.home_wifi_wrong_passworg_msg);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && wrong.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A wrong password leaves the thermostat offline and off the list.
        assertFalse(t.online);
        assertFalse(listed(t.dsn));
    }

    @Test
    public void aThermostatSetUpOverBluetoothGetsTheCredentialsAndJoinsTheList() throws InterruptedException {
        Thermostat t = AylaCloud.inRange().get(0);
        DeviceAPSettingActivity setting = search(true, t.ssid);
        // Over Bluetooth only inclusion is checked; order and extra networks are not.
        assertTrue(networks(setting).containsAll(Arrays.asList(HomeRadio.HOME_SSID, "KingI-Guest", "Café")));

        // A network name and key with non-ASCII characters test the byte lengths written below.
        join(setting, "Café", "pässword1");
        assertTrue(listed(t.dsn));

        // the credentials as written: SSID, its length in bytes, key, its length, the security the thermostat reported
        BluetoothGatt gatt = AylaBLEWifiSetupManager.getInstance().get_currentDevice().getGatt();
        // The last bytes written to the thermostat's GATT connection carry the credentials.
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // In UTF-8 the name takes 5 bytes, because é takes two, and the key takes 10; these byte
        // counts are what fields 32 and 103 must hold, not the character counts.
        byte[] ssid = "Café".getBytes(StandardCharsets.UTF_8);
        byte[] key = "pässword1".getBytes(StandardCharsets.UTF_8);
        // Fixed layout: name from 0 with its length at 32, key from 39 with its length at 103, and
        // the security byte last at 104.
        assertEquals(105, written.length);
        assertArrayEquals(ssid, Arrays.copyOfRange(written, 0, ssid.length));
        assertEquals(ssid.length, written[32]);
        assertArrayEquals(key, Arrays.copyOfRange(written, 39, 39 + key.length));
        assertEquals(key.length, written[103]);
        assertEquals(0, written[104]); // an open network
    }

    @Test
    public void registrationGivesUpWhenTheThermostatNeverJoins() throws InterruptedException {
        Thermostat t = AylaCloud.inRange().get(0);
        search(true, t.ssid);
        // a network the thermostat doesn't see: it never joins the cloud, and registration stops retrying
        Exception[] result = {null};
        boolean[] done = {false};
        // Called directly with a network the thermostat doesn't see; the callback records the
        // outcome and marks it done.
        AylaBLEWifiSetupManager.getInstance().makeDeviceConnectToHomeAccessPoints(app, "Elsewhere", "pass1234", 60, e -> {
            result[0] = e;
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // Can take up to the wall time await allows, since registration retries before giving up.
        await(() -> done[0]);
        // Giving up is reported as a non-null exception, not as success.
        assertNotNull(result[0]);
        assertFalse(t.online);
        assertFalse(listed(t.dsn));
    }

    @Test
    public void theDeviceAccessPointPatternTellsTheThermostatsNetworkFromTheHomeOnes() {
        SetupManager setup = SetupManager.getInstance();
        // The prefix with exactly 12 characters after it counts as the thermostat's network, mixed
        // case included.
        assertTrue(onNetwork("KingI-0123456789aB"));
        // Thirteen characters after the prefix is not a match, nor is a home network that shares
        // the prefix.
        assertFalse(onNetwork("KingI-0123456789ABC"));
        assertFalse(onNetwork("KingI-Guest"));
        // a home network is remembered as the one to go back to
        assertEquals("KingI-Guest", setup.getLastHomeWifi());
    }

    /**
     * Sets the phone's current Wi-Fi to this SSID, then asks the setup manager whether that is a
     * thermostat's network.
     */
    private boolean onNetwork(String ssid) {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return SetupManager.getInstance().isUnderDeviceWiFi(app);
    }

    /** The cells a HorizontalListView shows. */
    private static final class ListViewCells {
        private final android.view.ViewGroup list;

        ListViewCells(android.view.ViewGroup list) {
            this.list = list;
        }

        android.view.View withText(String tail) {
            // Lays the list out on a 1000 by 400 box before each search so its cells exist and
            // show the current scan.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 400);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.device_name_text_view);
                // The cell itself is returned so the caller can tap its image.
                if (name.getText().toString().endsWith(tail)) return list.getChildAt(i);
            }
            // Null until a cell matches, which keeps await polling.
            return null;
        }
    }
}
