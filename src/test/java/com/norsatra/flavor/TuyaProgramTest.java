/*
 * Robolectric tests of the weekly program screen, run under PairedThermostat's atThreeInTheMorning
 * rule. Each screen test pairs a new thermostat, opens its dashboard and picks a program type to
 * land on the program editor. It then switches days, selects periods, moves the time and
 * temperature seek bars and reads the period rows back. The last test sends program hex through
 * ProgramHelper and back without any screen.
 */
package com.norsatra.flavor;

import static com.norsatra.flavor.PairedThermostat.dashboard;
import static com.norsatra.flavor.PairedThermostat.idle;
import static com.norsatra.flavor.PairedThermostat.open;
import static com.norsatra.flavor.PairedThermostat.pair;
import static com.norsatra.flavor.PairedThermostat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import com.norsatra.flavor.activity.MainActivity;
import com.norsatra.flavor.activity.ProgramSettingActivity;
import com.norsatra.flavor.activity.ProgramTypeAActivity;
import com.norsatra.frontier.R;
import java.lang.reflect.Field;
import java.util.TimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import tw.rendalia.kikit.ProgramHelper;

@RunWith(RobolectricTestRunner.class)
public class TuyaProgramTest {
    @Rule
    public final TestRule at3am = PairedThermostat.atThreeInTheMorning();

    /** The program screen of a new thermostat after choosing 4 or 6 periods ([program] is the button). */
    private static ProgramSettingActivity programs(String email, int program) {
        // Pauses and stops the dashboard once the type screen is open, as leaving it for that
        // screen would.
        ActivityController<MainActivity> main = dashboard(pair(email));
        ProgramTypeAActivity type = open(main.get(), R.id.pro_view_image_button);
        main.pause().stop();
        return open(type, program);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    /** A finger moves the seek bar to [progress] and lets go. */
    private static void seek(SeekBar bar, int progress) {
        try {
            // SeekBar has no getter for its change listener, so the private framework field that
            // holds it is read by reflection.
            Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
            f.setAccessible(true);
            SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) f.get(bar);
            // Start, set, stop in that order mirrors a drag: the listener sees the touch begin,
            // the new progress, and the release.
            l.onStartTrackingTouch(bar);
            bar.setProgress(progress);
            l.onStopTrackingTouch(bar);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void choosingFourPeriodsOpensTheProgramOfFourOnceTheDeviceEchoesIt() {
        ProgramSettingActivity root = programs("p4@x.com", R.id.program_4_image_view);

        assertEquals("4-period program", text(root, R.id.title_text_view));
        // A four-period program hides the middle rows: period 3 is gone while periods 1 and 6 keep
        // their times.
        assertEquals(View.GONE, root.findViewById(R.id.period3Group).getVisibility());
        assertEquals("06:00 AM", text(root, R.id.period1Time));
        assertEquals("10:00 PM", text(root, R.id.period6Time));
        // the type changed: the program of four is to be confirmed
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirm_image_button).getVisibility());
    }

    @Test
    public void editingAPeriodWritesTheDayAndReadsItBack() {
        ProgramSettingActivity root = programs("edit@x.com", R.id.program_6_image_view);
        // Wednesday is chosen first so the edit lands on that day only.
        tap(root, R.id.wednesday_text_view);
        tap(root, R.id.period3Group);
        SeekBar time = root.findViewById(R.id.time_seekbar);
        // The time bar runs in 10-minute steps between the neighbouring periods: 08:10 to 13:50 is
        // 340 minutes, 34 steps, and 12:00 is 230 minutes after 08:10, step 23.
        assertEquals(34, time.getMax()); // 08:10 .. 13:50
        assertEquals(23, time.getProgress()); // 12:00

        // Step 10 is 100 minutes after 08:10, so 09:50; temperature step 23 later reads 28 ℃, five
        // above the step.
        seek(time, 10);
        ((SeekBar) root.findViewById(R.id.temp_seekbar)).setProgress(23);
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirm_image_button).getVisibility());
        // Confirm writes the day and hides its button again.
        tap(root, R.id.confirm_image_button);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.confirm_image_button).getVisibility());

        // Thursday still shows the default 12:00 PM, while Wednesday shows the written values.
        tap(root, R.id.thursday_text_view);
        assertEquals("12:00 PM", text(root, R.id.period3Time));
        tap(root, R.id.wednesday_text_view);
        assertEquals("09:50 AM", text(root, R.id.period3Time));
        assertEquals("28 ℃", text(root, R.id.period3Temp));
    }

    @Test
    public void copyingWritesTheShownProgramToTheChosenDays() {
        ProgramSettingActivity root = programs("copy@x.com", R.id.program_6_image_view);
        tap(root, R.id.wednesday_text_view);
        // Wednesday's period 3 is set to temperature step 20, that is 25 ℃, before copying.
        tap(root, R.id.period3Group);
        ((SeekBar) root.findViewById(R.id.temp_seekbar)).setProgress(20);

        // In copy mode Friday is picked as a target, and confirm writes Wednesday's program to it.
        tap(root, R.id.copy_image_button);
        tap(root, R.id.friday_text_view);
        tap(root, R.id.confirm_image_button);

        tap(root, R.id.friday_text_view);
        // Friday got 25 ℃, while Saturday, which was not chosen, keeps 21 ℃.
        assertEquals("25 ℃", text(root, R.id.period3Temp));
        tap(root, R.id.saturday_text_view);
        assertEquals("21 ℃", text(root, R.id.period3Temp));
    }

    @Test
    public void theFirstAndLastPeriodsReachMidnightAndTenToMidnight() {
        ProgramSettingActivity root = programs("bounds@x.com", R.id.program_6_image_view);
        SeekBar time = root.findViewById(R.id.time_seekbar);

        tap(root, R.id.period6Group);
        assertEquals(34, time.getMax()); // 18:10 .. 23:50
        // Step 34 of the last period is 18:10 plus 340 minutes, 23:50, the latest time.
        seek(time, 34);
        assertEquals("11:50 PM", text(root, R.id.period6Time));

        tap(root, R.id.period1Group);
        // The first period's 47 steps cover 470 minutes from midnight; step 0 shows as 12:00 AM.
        assertEquals(47, time.getMax()); // 00:00 .. 07:50
        seek(time, 0);
        assertEquals("12:00 AM", text(root, R.id.period1Time));
    }

    @Test
    public void programsOfFourAndSixPeriodsReadAndWriteTheSameHex() {
        // day, then per period: hour * 8 + minutes / 10, whole degrees, tenths
        String p4 = "03" + "300F05" + "420A00" + "901500" + "BD2305";
        String p6 = "07" + "000500" + "411400" + "601505" + "700F00" + "901509" + "BD0500";
        for (String hex : new String[] {p4, p6}) {
            ProgramHelper.ProgramSetting setting = ProgramHelper.ProgramSetting.Companion.parse(hex);
            // Each period takes six hex digits after the two of the day: 26 digits give 4 periods,
            // 38 give 6.
            assertEquals((hex.length() - 2) / 6, setting.getPeriodLength());
            // The output is upper-cased before comparing, so only the digits, not their case, must
            // round-trip.
            assertEquals(hex, setting.toHexString().toUpperCase());
        }
        // In BD2305, 0xBD is 189, which is 23 * 8 + 5, so 23:50; 0x23 is 35 whole degrees and 05
        // the tenths.
        ProgramHelper.Period last = ProgramHelper.ProgramSetting.Companion.parse(p4).getPeriods()[3];
        assertTrue(last.getHour() == 23 && last.getMinute() == 50 && last.getTempInt() == 35 && last.getTempDec() == 5);
    }
}
