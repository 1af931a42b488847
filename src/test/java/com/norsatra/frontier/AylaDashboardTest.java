/*
 * Robolectric tests that give each test a new signed-in account with one thermostat registered to
 * it, and open that thermostat's dashboard (MainActivity) through the device list before every
 * test. Tests click views and then drain the main looper with idle(), so every queued callback
 * from the cloud has run before an assertion. Screens started for a result are built from the
 * intent the starting activity recorded (opened), and their result is handed back by hand (back).
 * Values written to the device are read from its property objects (written) and compared with the
 * dashboard's text (shown).
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.norsatra.frontier.activity.BoostActivity;
import com.norsatra.frontier.activity.ConversionActivity;
import com.norsatra.frontier.activity.DatePickerActivity;
import com.norsatra.frontier.activity.EditNameActivity;
import com.norsatra.frontier.activity.HoldActivity;
import com.norsatra.frontier.activity.LoginActivity;
import com.norsatra.frontier.activity.MainActivity;
import com.norsatra.frontier.activity.OverrideActivity;
import com.norsatra.frontier.activity.SetUpActivity;
import com.norsatra.frontier.activity.SettingActivity;
import com.norsatra.frontier.activity.ShareActivity;
import com.norsatra.frontier.activity.VacationActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.AccountManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Ayla line's dashboard of a thermostat registered to a signed-in account of the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AylaDashboardTest {
    /**
     * Incremented once per test instance when the email field is initialised, so each instance
     * gets its own address suffix.
     */
    private static int accounts;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * theOwnerSharesAndUnsharesByEmail builds the friend's address from the counter value this
     * line left behind.
     */
    private final String email = "dash" + (++accounts) + "@example.com";
    private NorsaTraDevice device;
    private MainActivity main;

    @Before
    public void openTheDashboardFromTheDeviceList() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        AylaHome.signIn(email);
        // addThermostat with false keeps adding thermostats until one is not a heat/cool model;
        // the cast asserts that the device list opened the dashboard for it.
        main = (MainActivity) AylaHome.open(AylaHome.addThermostat(email, false));
        // Read only after the dashboard opened; written() and the device-detail assertions go
        // through this object.
        device = ((MyApplication) app).device2;
    }

    private void signInAs(String address) {
        // Logs in an account that already exists, with no sign-up step; the result callback
        // ignores the response and no failure listener is passed.
        AccountManager.getInstance().login(app, address, "Secret123", r -> { }, null);
        idle();
    }

    private Object written(String property) {
        // Returns whatever the named property last stored, so its type depends on the property
        // (Integer for most of them, String for the vacation and name properties).
        return device.getAylaDevice().getProperty(property).getValue();
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        // INVISIBLE and GONE both count as not visible.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the looper after the click lets the handler's asynchronous writes and screen
        // updates finish before the caller asserts.
        idle();
    }

    /** Opens the screen the activity started for a result. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Peeks without removing the entry, so back() can later take the same request and reuse
        // its intent.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the started intent, so it receives the extras the caller put on
        // it.
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return screen;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity done, Activity to) {
        // The screen must already have called finish(); its result code and result intent are read
        // from its shadow below.
        assertTrue(done.isFinishing());
        // Taking the entry here consumes the request that opened() only peeked at, so the next
        // opened() sees the following start.
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        // Passing the original intent lets the shadow match the result to the request code the
        // caller used.
        shadowOf(to).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    @Test
    public void theDashboardShowsTheStatusWordAndFollowsChanges() {
        // 19.5 degrees in the room, power on, cloud (no LAN)
        assertEquals("19", shown(R.id.start_temperature_text_view));
        // The room temperature is split across two views, the whole degrees and then the fraction
        // with its unit: 19.5 shows as "19" and ".5℃".
        assertEquals(".5℃", shown(R.id.end_temperature_text_view));
        assertEquals(app.getString(R.string.default_device_name), shown(R.id.device_name_text_view));
        // With power on and no boost running, the boost button is enabled and its panel is hidden.
        assertTrue(main.findViewById(R.id.boost_image_button).isEnabled());
        assertFalse(visible(R.id.boost_relative_layout));

        // another phone writes a boost: the change listener updates the dashboard
        device.getAylaDevice().getProperty("set_boost").createDatapointCloud(3, null, d -> { }, e -> { });
        // The idle delivers the new datapoint to the open dashboard, which then shows the boost
        // panel with the written value, 3.
        idle();
        assertTrue(visible(R.id.boost_relative_layout));
        assertEquals("3", shown(R.id.boost_text_view));

        // a change while the dashboard is in the background shows at the next poll
        ActivityController<MainActivity> background = Robolectric.buildActivity(MainActivity.class).setup();
        // A second dashboard, built without an intent, replaces main, so shown() and visible()
        // read the one that is about to be paused.
        main = background.get();
        idle();
        background.pause();
        device.getAylaDevice().getProperty("set_boost").createDatapointCloud(0, null, d -> { }, e -> { });
        idle();
        // Right after resume, the panel still shows the boost that was cleared while paused.
        background.resume();
        assertTrue(visible(R.id.boost_relative_layout));
        // Advancing the main looper's clock by five seconds runs the dashboard's delayed work,
        // after which the cleared boost hides the panel.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(visible(R.id.boost_relative_layout));
    }

    @Test
    public void theStatusWordAndTheHourFormatReadBack() throws Exception {
        // power, heating, 21.5 set, 19.5 in the room
        String info = "050100" + "00000000" + "01" + "1505" + "1305" + "1305" + "0000" + "08" + "00";
        assertTrue(CommandManager.getTemperatureFormat(info));
        // A delta of 0 requires an exact match.
        assertEquals(19.5, CommandManager.getTemperature(info), 0);
        assertEquals("1", CommandManager.getDeviceIsHeat(info));
        // Only the first two hex characters change, so both the format flag and the heating flag
        // follow that leading byte.
        String fahrenheitIdle = "09" + info.substring(2);
        assertFalse(CommandManager.getTemperatureFormat(fahrenheitIdle));
        assertEquals("0", CommandManager.getDeviceIsHeat(fahrenheitIdle));

        // the vacation screen parses the dates it shows back
        assertEquals("AM 12:00", Util.get12hTimeFrom24h("0:00"));
        assertEquals("PM 01:00", Util.get12hTimeFrom24h("13:00"));
        Calendar back = Calendar.getInstance();
        // Locale.US fixes the AM/PM markers that the "a" pattern letter parses.
        back.setTime(new java.text.SimpleDateFormat("MM/dd/yyyy a hh:mm", java.util.Locale.US)
                .parse("12/20/2026 " + Util.get12hTimeFrom24h("12:00")));
        // The 12-hour text for 12:00 parses back as noon, hour 12 of the day, not midnight.
        assertEquals(12, back.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void powerTurnsOffAndOn() {
        // The first tap turns the power off from the on state set up before the test; the second
        // turns it back on.
        tap(main, R.id.power_image_view);
        assertEquals(0, written("sys_power"));
        assertFalse(device.getDeviceDetail().isSystemPower());
        // The boost button stays disabled while the thermostat is off.
        assertFalse(main.findViewById(R.id.boost_image_button).isEnabled());
        tap(main, R.id.power_image_view);
        assertEquals(1, written("sys_power"));
        assertTrue(main.findViewById(R.id.boost_image_button).isEnabled());
    }

    /**
     * Opens a setting screen from the dashboard, taps one of its controls and OK: the dashboard writes
     * the property and shows its panel; the panel's button cancels it.
     */
    private void setThenCancel(int button, Class<? extends Activity> screen, int control, String property,
                               int panel, int text, IntFunction<String> showsAs, int cancel) {
        // Each tap also drains the looper, so the setting screen has been started before opened()
        // looks for it.
        tap(main, button);
        Activity setting = opened(main, screen);
        tap(setting, control);
        tap(setting, R.id.confirm_image_button);
        back(setting, main);
        assertTrue(visible(panel));
        // The button that opened the setting stays disabled while its panel is showing.
        assertFalse(main.findViewById(button).isEnabled());
        // The expected text is derived from the value actually written, so the property must hold
        // an Integer.
        assertEquals(showsAs.apply((Integer) written(property)), shown(text));
        tap(main, cancel);
        // The panel's cancel button writes 0 back to the same property.
        assertEquals(0, written(property));
        assertFalse(visible(panel));
    }

    @Test
    public void boostIsSetAndCancelled() {
        // Choosing the two-hour radio button must show "2"; this lambda ignores the value that was
        // written.
        setThenCancel(R.id.boost_image_button, BoostActivity.class, R.id.h2_radio_button, "set_boost",
                R.id.boost_relative_layout, R.id.boost_text_view, hours -> "2", R.id.show_boost_image_button);
    }

    @Test
    public void overrideAndHoldSetTheirTemperature() {
        // only the Tuya dashboard binds the layout's override +/- buttons
        assertFalse(visible(R.id.override_minus_image_button) || visible(R.id.override_plus_image_button));
        // written as whole degrees << 8 | tenths
        setThenCancel(R.id.override_image_button, OverrideActivity.class, R.id.plus_image_button, "set_override",
                R.id.override_relative_layout, R.id.override_start_temp_text_view, t -> String.valueOf(t >> 8),
                R.id.show_override_image_button);
        // Same flow with the minus button; the start-temperature text shows only the whole
        // degrees, t >> 8, so 5637 (22 << 8 | 5) shows "22".
        setThenCancel(R.id.hold_image_button, HoldActivity.class, R.id.minus_image_button, "set_hold",
                R.id.hold_relative_layout, R.id.hold_start_temp_text_view, t -> String.valueOf(t >> 8),
                R.id.show_hold_image_button);
    }

    @Test
    public void vacationRunsFromTheChosenHours() {
        // The vacation screen is started without a result request, so the plain started-activity
        // queue holds its intent.
        tap(main, R.id.vacation_image_button);
        VacationActivity vacation = Robolectric.buildActivity(VacationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Confirming with the default dates shows the dialog saying the start must come before the
        // end.
        tap(vacation, R.id.confirm_image_button);
        assertEquals(app.getString(R.string.vacation_start_date_must_before_end_time),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        tap(vacation, R.id.end_date_image_button);
        DatePickerActivity picker = opened(vacation, DatePickerActivity.class);
        Calendar end = Calendar.getInstance();
        // The end date is two days from today; the hour is left as it is.
        end.add(Calendar.DATE, 2);
        ((android.widget.DatePicker) picker.findViewById(R.id.date_picker))
                .updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
        tap(picker, R.id.confirm_image_button);
        back(picker, vacation);
        tap(vacation, R.id.antifreeze_radio_button);
        tap(vacation, R.id.confirm_image_button);
        // antifreeze from now (0 h) until 48 h from now, each low byte first
        assertEquals("0100003000", written("set_vacation"));
        // Confirming the vacation also sets req_device_info to 1.
        assertEquals(1, written("req_device_info"));
        assertTrue(vacation.isFinishing());

        main.findViewById(R.id.imageview_maim_lan_or_cloud).performClick();
        idle();
        assertTrue(visible(R.id.vacation_relative_layout));
        // The panel's end text finishes with the end hour in 12-hour form with minutes 00, so hour
        // 15 gives "PM 03:00".
        assertTrue(shown(R.id.al_text_view).endsWith(Util.get12hTimeFrom24h(end.get(Calendar.HOUR_OF_DAY) + ":00")));
        // the power button ends a running vacation
        tap(main, R.id.power_image_view);
        assertEquals("0000000000", written("set_vacation"));
        assertFalse(visible(R.id.vacation_relative_layout));
    }

    @Test
    public void settingsRenameCalibrateAndConvert() {
        tap(main, R.id.setting_image_button);
        SettingActivity settings = opened(main, SettingActivity.class);
        // The share button is enabled for the account that owns the thermostat.
        assertTrue(settings.findViewById(R.id.share_image_button).isEnabled());

        tap(settings, R.id.edit_name_image_button);
        EditNameActivity rename = opened(settings, EditNameActivity.class);
        ((EditText) rename.findViewById(R.id.device_name_text_view)).setText("Hall");
        tap(rename, R.id.confirm_image_button);
        back(rename, settings);
        // Renaming writes the device-name property and also changes the device's product name.
        assertEquals("Hall", written("sys_device_name"));
        assertEquals("Hall", device.getAylaDevice().getProductName());

        tap(settings, R.id.set_up_image_button);
        // Set-up and conversion are started without a result request, so their intents come from
        // the plain queue.
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        tap(setUp, R.id.set_up_10_text_view);
        tap(setUp, R.id.confirm_image_button);
        // The 10 option writes 10 to calibration, which the display below counts as 1 °C.
        assertEquals(10, written("set_calibration"));

        tap(settings, R.id.conversion_image_button);
        ConversionActivity conversion = Robolectric.buildActivity(ConversionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tap(conversion, R.id.temp_c_f_image_button);
        tap(conversion, R.id.confirm_image_button);
        assertEquals(1, written("sys_temp_format"));

        // Pressing back sets the result intent that carries the new name to the dashboard.
        settings.onBackPressed();
        assertEquals("Hall", shadowOf(settings).getResultIntent().getStringExtra("deviceName"));
        back(settings, main);
        assertEquals("Hall", shown(R.id.device_name_text_view));
        // 19.5 °C + 1 °C calibration, in Fahrenheit
        assertEquals("69", shown(R.id.start_temperature_text_view));
        assertEquals(".0℉", shown(R.id.end_temperature_text_view));
    }

    @Test
    public void theOwnerSharesAndUnsharesByEmail() {
        String friend = "friend" + accounts + "@example.com";
        // signIn signs the friend up and leaves the friend logged in, so the owner has to log in
        // again before sharing.
        AylaHome.signIn(friend);
        signInAs(email);
        tap(main, R.id.setting_image_button);
        SettingActivity settings = opened(main, SettingActivity.class);
        tap(settings, R.id.share_image_button);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        idle();
        tap(share, R.id.imageview_device_share_add);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.nameEdit)).setText("friend");
        // "friend" is not an email address, so the validation dialog appears instead of a share.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.login_account_must_be_valid_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(share, R.id.imageview_device_share_add);
        add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.nameEdit)).setText(friend);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A valid address brings up a second dialog, and its positive button confirms the share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", ((TextView) share.findViewById(R.id.count_text_view)).getText().toString());
        assertEquals(friend, ((TextView) share.findViewById(R.id.user_name_text_view)).getText().toString());
        signInAs(friend);
        // Logged in as the friend, the first device in the list is the shared thermostat.
        assertEquals(device.getDsn(), AylaHome.devices().get(0).getDsn());

        // The owner logs in again, since only the owner's session can remove the share.
        signInAs(email);
        android.widget.AdapterView<?> shares = share.findViewById(R.id.share_list_view);
        // The long-click listener is called directly for the first row, which is the friend's
        // share.
        shares.getOnItemLongClickListener().onItemLongClick(shares, shares.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<Integer> left = new ArrayList<>();
        device.getShareList(l -> left.add(l.size()), null);
        idle();
        // List.of(0) proves the callback ran exactly once and reported no shares left.
        assertEquals(List.of(0), left);
    }
}
