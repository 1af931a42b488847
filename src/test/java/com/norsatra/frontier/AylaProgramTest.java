/*
 * Drives a thermostat's weekly program screens and checks what reaches the thermostat. Before each
 * test a new account signs in, adds one thermostat, opens its dashboard and taps through to the
 * program type chooser, kept in types. Each edit made on a day screen is checked by asking the
 * thermostat for that day's program again through readBack and reading the parsed periods. The
 * last test needs no screens: it parses program strings in both formats and serialises them back.
 */
package com.norsatra.frontier;

import static com.norsatra.frontier.AylaHome.follow;
import static com.norsatra.frontier.AylaHome.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsatra.frontier.activity.MainActivity;
import com.norsatra.frontier.activity.Program4SettingActivity;
import com.norsatra.frontier.activity.Program6SettingActivity;
import com.norsatra.frontier.activity.ProgramTypeAActivity;
import com.norsatra.frontier.moudle.NorsaTraDevice;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.rendalia.norsatra.ProgramHelper;

/** The Ayla line's weekly programs (type A: four or six periods a day) on a thermostat of the list. */
@RunWith(RobolectricTestRunner.class)
public class AylaProgramTest {
    /**
     * Static because JUnit builds a new instance for each test, so every test signs in with an
     * address no earlier test used.
     */
    private static int accounts;
    private NorsaTraDevice device;
    private ProgramTypeAActivity types;
    /**
     * Converts Calendar's Sunday-first numbering to a Monday-first 1..7: Monday is 2, so (2 + 5) %
     * 7 + 1 = 1; Sunday is 1, so (1 + 5) % 7 + 1 = 7.
     */
    private final int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday is 1

    @Before
    public void openPrograms() {
        String email = "program" + (++accounts) + "@example.com";
        AylaHome.signIn(email);
        String dsn = AylaHome.addThermostat(email, false);
        MainActivity main = (MainActivity) AylaHome.open(dsn);
        // Read only after the dashboard is open, from the application field the screens work on,
        // so the checks look at the same object the screens edit.
        device = ((MyApplication) RuntimeEnvironment.getApplication()).device2;
        // Opens the type chooser; follow then starts the activity the dashboard asked for and
        // returns it.
        main.findViewById(R.id.pro_view_image_button).performClick();
        types = follow(main, ProgramTypeAActivity.class);
    }

    /** Reads the day's program from the thermostat again, as the program screens do. */
    private ProgramHelper.Period[] readBack(int type, int day) {
        // Starts non-null so the assertNull below also fails when the callback never runs, not
        // only when it reports an error.
        Exception[] error = {new Exception("no answer")};
        // The callback only records the error; the parsed program is read afterwards from the
        // device, once idle has delivered the answer.
        ProgramHelper.Companion.reqProgramWithGetProgram(device, type, day, e -> {
            error[0] = e;
            return null;
        });
        idle();
        assertNull(error[0]);
        // Type 1 is read in the six-period form and any other type in the four-period form.
        return (type == 1 ? ProgramHelper.readP6(device, day) : ProgramHelper.readP4(device, day)).getPeriods();
    }

    private Activity sixPeriodDays() {
        // Choosing a type writes it to the thermostat, so the looper is run before the day screen
        // is taken.
        types.findViewById(R.id.program_6_image_view).performClick();
        idle();
        return follow(types, Program6SettingActivity.class);
    }

    @Test
    public void choosingFourPeriodsSetsTheTypeAndOpensItsDays() {
        types.findViewById(R.id.program_4_image_view).performClick();
        idle();
        Program4SettingActivity days = follow(types, Program4SettingActivity.class);
        // After choosing four periods the detail reports type "03", and readBack is called with 3
        // to match.
        assertEquals("03", device.getDeviceDetail().getDeviceType());
        // Four periods for today confirm the new type took effect on the thermostat.
        assertEquals(4, readBack(3, today).length);
        // The day screen shows 21 as the first period's start temperature before anything is
        // edited.
        assertEquals("21", ((TextView) days.findViewById(R.id.period_1_start_temperature_text_view)).getText().toString());
    }

    @Test
    public void aPeriodEditedOnTheDayIsWrittenToTheThermostat() {
        Activity days = sixPeriodDays();
        // Selects the second period, so the slider below changes index 1 of the day.
        days.findViewById(R.id.period_2_image_view).performClick();
        ((SeekBar) days.findViewById(R.id.temp_seekbar)).setProgress(30); // 5 °C + 30 half degrees
        // Progress 30 is 15 degrees above 5, so the period is written as 20.0, split into tempInt
        // 20 and tempDec 0.
        days.findViewById(R.id.confirm_image_button).performClick();
        idle();
        ProgramHelper.Period period = readBack(1, today)[1];
        assertEquals(20, period.getTempInt());
        assertEquals(0, period.getTempDec());
        // Only today is written: the same period of the next day (Sunday 7 wraps to Monday 1)
        // keeps 16.
        assertEquals(16, readBack(1, today % 7 + 1)[1].getTempInt());
    }

    @Test
    public void aDayCopiedToOthersGivesThemItsPeriods() {
        Activity days = sixPeriodDays();
        ((SeekBar) days.findViewById(R.id.temp_seekbar)).setProgress(35);
        days.findViewById(R.id.confirm_image_button).performClick();
        idle();
        // In the same order as the day numbers, so the view of day d is dayViews[d - 1].
        int[] dayViews = {R.id.monday_text_view, R.id.tuesday_text_view, R.id.wednesday_text_view, R.id.thursday_text_view,
                R.id.friday_text_view, R.id.saturday_text_view, R.id.sunday_text_view};
        // The day after today and the day after that, both wrapping from 7 to 1.
        int target = today % 7 + 1;
        int untouched = target % 7 + 1;
        days.findViewById(R.id.copy_image_button).performClick();
        // Marks only the target day in copy mode; the confirm below then copies today's periods to
        // it.
        days.findViewById(dayViews[target - 1]).performClick();
        days.findViewById(R.id.confirm_image_button).performClick();
        idle();
        // Progress 35 is 17.5 degrees above 5: 22.5 on today, copied to the target as 22 and 5.
        assertEquals(22, readBack(1, target)[0].getTempInt());
        assertEquals(5, readBack(1, target)[0].getTempDec());
        // The day that was not marked keeps its first period at 21.
        assertEquals(21, readBack(1, untouched)[0].getTempInt());
    }

    @Test
    public void programFormatsRoundTrip() {
        // Strings in the four-period and six-period formats; they must come back unchanged,
        // character for character and in lower case.
        String p4 = "01" + "30" + "1500" + "4b" + "1005" + "8b" + "1500" + "b0" + "1000";
        String p6 = "07" + "30" + "1500" + "43" + "1005" + "60" + "1500" + "70" + "1000" + "8b" + "1500" + "b0" + "1000";
        assertEquals(p4, ProgramHelper.ProgramSetting.Companion.parse(p4).toHexString());
        assertEquals(p6, ProgramHelper.ProgramSetting.Companion.parse(p6).toHexString());
        // Index 1 is the second period of the six-period day: it parses to 08:30 and 16.5.
        ProgramHelper.Period first = ProgramHelper.ProgramSetting.Companion.parse(p6).getPeriods()[1];
        assertEquals("08:30", first.getTime());
        assertEquals(16, first.getTempInt());
        assertEquals(5, first.getTempDec());
    }
}
