/*
 * Checks the thermostat dashboard and its setting screens end to end under Robolectric. Each test
 * pairs a thermostat to a fresh account through PairedThermostat, opens MainActivity on the
 * returned device id, then reaches sub-screens with open, which taps a button and builds whatever
 * activity that tap started. Confirming a sub-screen must finish it; the dashboard is then read
 * back through its status panels, texts and drawable resource ids. The atThreeInTheMorning rule
 * fixes the default zone at 3 a.m. and restores it afterwards, and idle advances and drains the
 * main looper after each action so results are visible.
 */
package com.norsatra.flavor;

import static com.norsatra.flavor.PairedThermostat.dashboard;
import static com.norsatra.flavor.PairedThermostat.idle;
import static com.norsatra.flavor.PairedThermostat.open;
import static com.norsatra.flavor.PairedThermostat.pair;
import static com.norsatra.flavor.PairedThermostat.shown;
import static com.norsatra.flavor.PairedThermostat.text;
import static com.norsatra.flavor.PairedThermostat.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norsatra.flavor.activity.BoostActivity;
import com.norsatra.flavor.activity.ConversionActivity;
import com.norsatra.flavor.activity.EditNameActivity;
import com.norsatra.flavor.activity.HoldActivity;
import com.norsatra.flavor.activity.MainActivity;
import com.norsatra.flavor.activity.SetUpActivity;
import com.norsatra.flavor.activity.SettingActivity;
import com.norsatra.flavor.activity.ShareActivity;
import com.norsatra.flavor.activity.VacationActivity;
import com.norsatra.frontier.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import tw.rendalia.kikit.AccountManager;
import tw.rendalia.kikit.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class TuyaDashboardTest {
    /**
     * Wraps every test, so the zone change made inside the first test is also undone when it ends.
     */
    @Rule
    public final TestRule at3am = PairedThermostat.atThreeInTheMorning();

    /** Confirms a setting screen, which closes once the thermostat took it. */
    private static void confirm(Activity screen) {
        // Only finishing is checked here; each caller reads the effect of the setting from the
        // dashboard.
        screen.findViewById(R.id.confirm_image_button).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
    }

    /** The status panel [panel] is up and shows [expected] in [id]. */
    private static void panel(MainActivity main, int panel, int id, String expected) {
        // isShown is false if the panel or any ancestor is hidden, so this proves the panel is
        // actually on screen.
        assertTrue(shown(main, panel));
        assertEquals(expected, text(main, id));
    }

    /** Taps a status panel, which cancels what it shows. */
    private static void cancel(MainActivity main, int panel) {
        main.findViewById(panel).performClick();
        idle(0);
        // The tap must hide the panel; what takes its place is checked by the caller.
        assertFalse(shown(main, panel));
    }

    private static int image(View v) {
        // Robolectric records the resource id a drawable was loaded from, so drawables are
        // compared by R.drawable id, not by pixels.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dashboardShowsRoomAndSetTemperatureAndTheNextPeriodInTheDevicesTime() {
        String devId = pair("dash@x.com");
        // zoneAt(7) picks an Etc/GMT zone where it is now 7 a.m., e.g. at 22:00 UTC the offset is
        // ((7 − 22) % 24 + 24) % 24 = 9, giving Etc/GMT-9, which is UTC+9; pairing already
        // happened under the rule's 3 a.m. zone.
        TimeZone.setDefault(PairedThermostat.zoneAt(7)); // the phone travels, the thermostat stays at 3 a.m.
        MainActivity main = dashboard(devId).get();

        assertEquals("Thermostat", text(main, R.id.device_name_text_view));
        // 20 ℃ is the room reading the paired thermostat reports; later tests calibrate and
        // convert this value.
        assertEquals("20 ℃", text(main, R.id.start_temperature_text_view));
        // before 06:00 yesterday's last period (16 °C) runs, until today's first
        assertTrue(shown(main, R.id.program_relative_layout));
        assertEquals("16 ℃", text(main, R.id.program_temperature_text_view));
        // The end is shown in the thermostat's clock, 06:00, even though the phone now reads 7
        // a.m.
        assertEquals("06:00 AM", text(main, R.id.program_hasta_text_view));
        assertFalse(shown(main, R.id.heat_image_view));
        // The connection icon shows the cloud drawable for the thermostat paired in this test.
        assertEquals(R.drawable.cloud, image(main.findViewById(R.id.imageview_maim_lan_or_cloud)));
    }

    @Test
    public void powerButtonSwitchesTheThermostatOffAndOn() {
        MainActivity main = dashboard(pair("power@x.com")).get();
        View power = main.findViewById(R.id.power_image_view);

        power.performClick();
        idle(0);
        // Switching off swaps the icon, replaces the period label with OFF and disables the
        // override buttons.
        assertEquals(R.drawable.power_off, image(power));
        assertEquals("OFF", text(main, R.id.period_text_view));
        assertFalse(main.findViewById(R.id.override_plus_image_button).isEnabled());

        power.performClick();
        idle(0);
        assertEquals(R.drawable.power_on, image(power));
        // Switching back on re-enables the override buttons; minus is checked here, plus was
        // checked while off.
        assertTrue(main.findViewById(R.id.override_minus_image_button).isEnabled());
    }

    @Test
    public void overrideStepsFromTheSetTemperatureRepeatsWhileHeldAndCancelsOnTap() {
        MainActivity main = dashboard(pair("override@x.com")).get();
        // Plus and minus are groups whose first child is the arrow image, hence the ViewGroup type
        // and getChildAt(0).
        ViewGroup plus = main.findViewById(R.id.override_plus_image_button);
        ViewGroup minus = main.findViewById(R.id.override_minus_image_button);
        assertEquals(R.drawable.down_button, image(minus.getChildAt(0)));

        // Short 50 ms touches step once each from the running period's 16 ℃, not from the 20 ℃
        // room reading: 16 + 1 + 1 − 1 = 17.
        touch(plus, 50);
        touch(plus, 50);
        touch(minus, 50);
        // Lets work posted up to a second ahead run before the panel is read.
        idle(1000);
        panel(main, R.id.override_relative_layout, R.id.override_temperature_text_view, "17 ℃");
        // An override hides the program panel and lasts until the next period at 06:00.
        assertFalse(shown(main, R.id.program_relative_layout));
        assertEquals("06:00 AM", text(main, R.id.override_hasta_text_view));

        touch(plus, 2000); // held: it repeats
        idle(1000);
        // Held 2000 ms from 17 ℃, the value must pass 19, so at least three repeated steps fired
        // (17 + 3 = 20); the exact count depends on the repeat interval.
        assertTrue(Integer.parseInt(text(main, R.id.override_temperature_text_view).split(" ")[0]) > 19);

        cancel(main, R.id.override_relative_layout);
        // With the override gone the program panel is back at the period's 16 ℃.
        assertEquals("16 ℃", text(main, R.id.program_temperature_text_view));
    }

    @Test
    public void boostRunsForTheChosenHoursAndCancelsOnTap() {
        MainActivity main = dashboard(pair("boost@x.com")).get();
        BoostActivity boost = open(main, R.id.boost_image_button);

        boost.findViewById(R.id.h2_radio_button).performClick();
        confirm(boost);
        panel(main, R.id.boost_relative_layout, R.id.boost_text_view, "08:00 AM");
        // Unlike the plain program shown at 3 a.m., a running boost turns the heating icon on.
        assertTrue(shown(main, R.id.heat_image_view));

        cancel(main, R.id.boost_relative_layout);
        // Cancelling the boost brings the program panel back.
        assertTrue(shown(main, R.id.program_relative_layout));
    }

    @Test
    public void holdKeepsTheChosenTemperatureAndCancelsOnTap() {
        MainActivity main = dashboard(pair("hold@x.com")).get();
        HoldActivity hold = open(main, R.id.hold_image_button);
        // Hold starts from the current period's 16 ℃, so two taps on plus give 18 ℃.
        assertEquals("16 ℃", text(hold, R.id.default_start_temperature_text_view));

        hold.findViewById(R.id.plus_image_button).performClick();
        hold.findViewById(R.id.plus_image_button).performClick();
        confirm(hold);
        panel(main, R.id.hold_relative_layout, R.id.hold_start_temp_text_view, "18 ℃");
        // Like an override, a hold hides the program panel.
        assertFalse(shown(main, R.id.program_relative_layout));

        cancel(main, R.id.hold_relative_layout);
    }

    /** Taps [button] and picks [days] from today at [hour] o'clock in the date and time pickers it opens. */
    private static void pick(Activity screen, int button, int days, int hour) {
        screen.findViewById(button).performClick();
        // Built in the default zone the rule set, so "today" is the day on which it is now 3 a.m.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a zero-based month, which is what Calendar.MONTH already holds.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, so after idling the latest dialog is the
        // TimePickerDialog.
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, which the expected strings in the vacation tests rely on.
        time.updateTime(hour, 0);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void vacationFromNowShowsItsEndAndCancelsOnTap() {
        MainActivity main = dashboard(pair("away@x.com")).get();
        VacationActivity vacation = open(main, R.id.vacation_image_button);

        // twelve days on: more hours than one byte holds
        pick(vacation, R.id.end_date_image_button, 12, 10);
        vacation.findViewById(R.id.antifreeze_radio_button).performClick();
        confirm(vacation);
        // The expected end is rebuilt the way pick chose it; its minutes keep the current value,
        // but the pattern prints a literal :00, matching the 0 minutes picked.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 12);
        end.set(Calendar.HOUR_OF_DAY, 10);
        panel(main, R.id.vacation_relative_layout, R.id.al_text_view,
                new SimpleDateFormat("MM/dd/yyyy hh:00 a", Locale.ENGLISH).format(end.getTime()));

        cancel(main, R.id.vacation_relative_layout);
    }

    @Test
    public void aLaterVacationWaitsAndTheScreenReadsItsDatesBack() {
        MainActivity main = dashboard(pair("later@x.com")).get();
        VacationActivity vacation = open(main, R.id.vacation_image_button);
        // A start eleven days ahead makes the vacation a future one, so it waits instead of
        // running.
        pick(vacation, R.id.start_date_image_button, 11, 9);
        pick(vacation, R.id.end_date_image_button, 13, 18);
        vacation.findViewById(R.id.power_radio_button).performClick();
        confirm(vacation);

        assertTrue(shown(main, R.id.vacation_relative_layout));
        assertFalse(shown(main, R.id.al_text_view)); // not yet: no end shown
        // A waiting vacation leaves the thermostat powered on.
        assertEquals(R.drawable.power_on, image(main.findViewById(R.id.power_image_view)));

        // Reopening the vacation screen must show the dates set earlier.
        VacationActivity again = open(main, R.id.vacation_image_button);
        // This screen formats dates with three spaces before the time and real minutes, unlike the
        // dashboard panel's pattern.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy   hh:mm a", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 11);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        assertEquals(f.format(c.getTime()), text(again, R.id.start_date_text_view));
        // Two days on from day 11 is day 13, the end picked above, at 18:00.
        c.add(Calendar.DAY_OF_MONTH, 2);
        c.set(Calendar.HOUR_OF_DAY, 18);
        assertEquals(f.format(c.getTime()), text(again, R.id.end_date_text_view));
    }

    @Test
    public void renameShowsTheNewNameOnTheDashboard() {
        ActivityController<MainActivity> main = dashboard(pair("rename@x.com"));
        SettingActivity setting = open(main.get(), R.id.setting_image_button);
        // Stopping the dashboard while the setting screens are open lets restart and resume below
        // run the path by which it shows the new name.
        main.pause().stop();
        EditNameActivity edit = open(setting, R.id.edit_name_image_button);
        ((TextView) edit.findViewById(R.id.device_name_text_view)).setText("Living room");
        confirm(edit);

        // The name is checked only after restart and resume, as a user returning to the dashboard
        // would see it.
        main.restart().resume();
        idle(0);
        assertEquals("Living room", text(main.get(), R.id.device_name_text_view));
    }

    @Test
    public void calibrationOffsetsTheRoomTemperature() {
        MainActivity main = dashboard(pair("calibrate@x.com")).get();
        SetUpActivity setUp = open(open(main, R.id.setting_image_button), R.id.set_up_image_button);
        // The seekbar comes from the kikit library's resources, not the app's.
        SeekBar bar = setUp.findViewById(tw.rendalia.kikit.R.id.seekbar);
        // In Celsius the bar spans 0..6 with 3 as no offset, so offset = progress − 3.
        assertEquals(6, bar.getMax());
        assertEquals(3, bar.getProgress()); // no offset

        bar.setProgress(6); // +3 °C
        confirm(setUp);
        // The 20 ℃ room reading plus the +3 offset gives 23 ℃.
        assertEquals("23 ℃", text(main, R.id.start_temperature_text_view));
    }

    @Test
    public void fahrenheitConvertsTheDashboardAndCalibratesInWholeDegrees() {
        MainActivity main = dashboard(pair("fahrenheit@x.com")).get();
        SettingActivity setting = open(main, R.id.setting_image_button);
        ConversionActivity conversion = open(setting, R.id.conversion_image_button);
        conversion.findViewById(R.id.temp_f_image_button).performClick();
        confirm(conversion);
        // 20 ℃ × 9/5 + 32 = 68 ℉; the 16 ℃ period gives 60.8, shown rounded as 61 ℉.
        assertEquals("68 ℉", text(main, R.id.start_temperature_text_view));
        assertEquals("61 ℉", text(main, R.id.program_temperature_text_view));

        // setting is the SettingActivity opened above and still open, so open taps it again.
        SetUpActivity setUp = open(setting, R.id.set_up_image_button);
        SeekBar bar = setUp.findViewById(tw.rendalia.kikit.R.id.seekbar);
        // In Fahrenheit the range doubles to 0..12 with −6 as the leftmost label, so offset =
        // progress − 6 in whole degrees.
        assertEquals(12, bar.getMax());
        assertEquals("-6", ((TextView) ((ViewGroup) setUp.findViewById(R.id.values)).getChildAt(0)).getText().toString());
        bar.setProgress(0); // -6 °F
        confirm(setUp);
        // 68 ℉ minus 6 gives 62 ℉.
        assertEquals("62 ℉", text(main, R.id.start_temperature_text_view));
    }

    @Test
    public void theOwnerSharesWithAnotherAccountAndRemovesTheShareByLongPress() {
        // The friend's account must exist before it can receive a share; pair then signs up the
        // owner, who stays logged in.
        PairedThermostat.signUp("friend@x.com");
        MainActivity main = dashboard(pair("owner@x.com")).get();
        ShareActivity share = open(open(main, R.id.setting_image_button), R.id.share_image_button);

        share.findViewById(R.id.imageview_device_share_add).performClick();
        ((TextView) share.findViewById(R.id.emailEt)).setText("friend@x.com");
        share.findViewById(R.id.confirm_image_button).performClick();
        idle(0);
        RecyclerView list = share.findViewById(R.id.recycleView);
        // Robolectric runs no layout pass here by itself, so the list is measured and laid out by
        // hand; without it the RecyclerView has no child views to read.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getChildCount());
        assertEquals("friend@x.com", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());

        // A long press asks to remove the share; the dialog's positive button confirms it.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The adapter count is read instead of child views, because no layout pass has run since
        // the removal.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aDeviceSharedWithMeCannotBeSharedOn() {
        PairedThermostat.signUp("taker@x.com");
        String devId = pair("giver@x.com");
        // The giver, still logged in after pair, shares the device with taker; errors from these
        // calls are ignored.
        DeviceManager.getInstance().findDevice(devId).addShare("taker@x.com", e -> kotlin.Unit.INSTANCE);
        idle(0);
        // Switches the session to taker and loads the devices shared with it, so the dashboard
        // then opens the device as a shared one.
        AccountManager.getInstance().loginWithEmail("1", "taker@x.com", PairedThermostat.PASSWORD,
                () -> kotlin.Unit.INSTANCE, e -> kotlin.Unit.INSTANCE);
        DeviceManager.getInstance().getSharedDeviceList(list -> kotlin.Unit.INSTANCE, e -> kotlin.Unit.INSTANCE);
        idle(0);

        MainActivity main = dashboard(devId).get();
        SettingActivity setting = open(main, R.id.setting_image_button);
        setting.findViewById(R.id.share_image_button).performClick();
        idle(0);
        // For a shared device the share button starts no screen.
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
    }
}
