/*
 * Exercises the heat/cool dashboard and its setting screens on a heat/cool thermostat. Before each
 * test a new account signs in, adds a heat/cool thermostat and opens it, and the device is taken
 * from the application once the dashboard is up. Dashboard state is checked through the drawable
 * resource each view's background was created from. Settings go through choose, which confirms a
 * choice on a setting screen, and program edits are checked by asking the thermostat for the day
 * again and parsing it as a heat/cool program.
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.follow;
import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.norsatra.frontier.activity.ProgramTypeAActivity;
import com.norsatra.frontier.activity.heatCool.FanSpeedSettingActivity;
import com.norsatra.frontier.activity.heatCool.HeatCoolMainActivity;
import com.norsatra.frontier.activity.heatCool.HeatCoolProgram6SettingActivity;
import com.norsatra.frontier.activity.heatCool.ModeSettingActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tw.rendalia.norsatra.ProgramHelper;

/** The heat/cool screens (the mcc001 resource variant sets R.bool.using_heatcool_activity) on a heat/cool thermostat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class HeatCoolTest {
    /**
     * Static so each test signs in with a different email.
     */
    private static int accounts;
    private HeatCoolMainActivity main;
    private NorsaTraDevice device;

    @Before
    public void openThermostat() {
        String email = "heatcool" + (++accounts) + "@example.com";
        AylaHome.signIn(email);
        main = (HeatCoolMainActivity) AylaHome.open(AylaHome.addThermostat(email, true));
        // Taken after the dashboard opens, which sets the application's device.
        device = ((MyApplication) RuntimeEnvironment.getApplication()).device2;
    }

    private int image(int id) {
        // Returns the resource id the view's background was inflated from, so images can be
        // compared by id.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Opens a setting screen from the dashboard, picks a choice and confirms it: the screen closes. */
    private void choose(int button, Class<? extends Activity> screen, int choice) {
        // The setting screen is started by the dashboard; follow starts it and returns it.
        main.findViewById(button).performClick();
        Activity setting = follow(main, screen);
        setting.findViewById(choice).performClick();
        setting.findViewById(R.id.confirmBtn).performClick();
        idle();
        // A confirmed choice closes the screen once the looper has run.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void dashboardShowsTheModeAndFanState() {
        // A new thermostat starts heating, with the fan off in auto.
        assertEquals(R.drawable.power_button_heat_on, image(R.id.power_image_view));
        assertEquals(R.drawable.mode_button_heat_on, image(R.id.system_mode_image_button));
        assertEquals(R.drawable.fan_image_off, image(R.id.fan_image_view));
        assertEquals(R.drawable.fan_button_speed_changeable_mode_auto_auto_on_speed_off_power_on, image(R.id.fan_image_button));
    }

    @Test
    public void systemModeIsSetOnTheThermostat() {
        choose(R.id.system_mode_image_button, ModeSettingActivity.class, R.id.coolBtn);
        // Cool is system mode 1, and both mode images switch to their cool versions.
        assertEquals(1, device.getDeviceDetail().getSystemMode());
        assertEquals(R.drawable.mode_button_cool_on, image(R.id.system_mode_image_button));
        assertEquals(R.drawable.power_button_cool_on, image(R.id.power_image_view));
    }

    @Test
    public void fanSpeedIsSetOnTheThermostat() {
        choose(R.id.fan_image_button, FanSpeedSettingActivity.class, R.id.fanHigh);
        // High is speed 3 and takes the fan out of auto, so the fan image turns on.
        assertEquals(3, device.getDeviceDetail().getFanStateSpeed());
        assertFalse(device.getDeviceDetail().isFanAuto());
        assertEquals(R.drawable.fan_image_on, image(R.id.fan_image_view));
        assertEquals(R.drawable.fan_button_speed_changeable_mode_on_auto_off_speed_high_power_on, image(R.id.fan_image_button));
    }

    @Test
    public void inAutoModeTheProgramScreenEditsTheCoolPeriods() {
        // Written before opening the program screens, which read the setting when they open.
        device.setProperty(Constants.DEVICE_PROPERTIES_KEY_SET_CALIBRATION, 0x12, r -> { }, e -> { }); // auto
        idle();
        main.findViewById(R.id.pro_view_image_button).performClick();
        Activity types = follow(main, ProgramTypeAActivity.class);
        types.findViewById(R.id.program_6_image_view).performClick();
        idle();
        Activity days = follow(types, HeatCoolProgram6SettingActivity.class);
        // The slider below now edits cool periods, not heat periods.
        days.findViewById(R.id.temp_label).performClick(); // heat -> cool
        ((SeekBar) days.findViewById(R.id.temp_seekbar)).setProgress(36); // 5 °C + 36 half degrees
        // Progress 36 is 18 degrees above 5, so the first cool period becomes 23.
        days.findViewById(R.id.confirm_image_button).performClick();
        idle();
        // Monday-first day number as in the other tests: Monday gives 1, Sunday 7.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The result is ignored here; the program is read back from the device after idle.
        ProgramHelper.Companion.reqProgramWithGetProgram(device, 1, today, e -> null);
        idle();
        ProgramHelper.HeatCoolProgramSetting program = (ProgramHelper.HeatCoolProgramSetting) ProgramHelper.readP6(device, today);
        // Only cool changed: the first heat period keeps 21.
        assertEquals(23, program.getCoolPeriods()[0].getTempInt());
        assertEquals(21, program.getHeatPeriods()[0].getTempInt());
        // The parsed program serialises back to the device's stored value, compared
        // case-insensitively.
        assertEquals(device.getProperty("get_program").getValue().toString().toLowerCase(), program.toHexString().toLowerCase());
    }

    @Test
    public void coolStaysAboveHeatByTheMinimumDifference() {
        ProgramHelper.Companion.reqProgramWithGetProgram(device, 1, 1, e -> null);
        idle();
        ProgramHelper.HeatCoolProgramSetting program = (ProgramHelper.HeatCoolProgramSetting) ProgramHelper.readP6(device, 1);
        // Setting the first cool period to 21.5 while heat is 21.0 pushes heat down to 20.5.
        program.getCoolPeriods()[0].updateTemp(21, 5, true); // heat is 21.0 °C
        assertEquals(20, program.getHeatPeriods()[0].getTempInt());
        assertEquals(5, program.getHeatPeriods()[0].getTempDec());
        // Raising heat period 1 to 30 pushes its cool period up to 32, two above.
        program.getHeatPeriods()[1].updateTemp(30, 0, false); // cool is 19.0: at least 2 °F above
        assertEquals(32, program.getCoolPeriods()[1].getTempInt());
        // Heat and cool periods share their times, so changing a heat period's time changes the
        // cool period with the same index.
        program.getHeatPeriods()[2].updateTime(7, 40);
        assertEquals("07:40", program.getCoolPeriods()[2].getTime());
    }
}
