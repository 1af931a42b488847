/*
 * Opens PanelHostActivity before each test and works its thermostat panel as a user would. Cards
 * in the rvContainer list are found by position, a click on a card's llContainer opens the dialog
 * tagged bottom_dialog, and each action is followed by a second of main-looper time. deviceDps()
 * reads the device's status through TYDeviceManager's device business. Each test checks the
 * device's state and then that the card shows the same value.
 */
package com.tuya.smart.androidstandardpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.iotapp.device.api.TYDeviceManager;
import com.tuya.iotapp.device.bean.DeviceStatusBean;
import com.tuya.iotapp.network.response.ResultListener;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;
import com.tuya.smart.panelhost.PanelHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The panel's jobs through the stand-in host, on the stand-in thermostat. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPanelTest {
    // card positions: the thermostat's data points in its specification's order
    private static final int POWER = 0, MODE = 1, TEMP_SET = 2, PROGRAM = 4, ROOM = 5;
    private PanelHostActivity activity;

    @Before
    public void open() {
        // setupActivity takes the activity through its start-up lifecycle; the idle then lets the
        // panel fill its list.
        activity = Robolectric.setupActivity(PanelHostActivity.class);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View card(int position) {
        RecyclerView list = activity.findViewById(R.id.rvContainer);
        // findViewByPosition gives null for a card that is not laid out, so the positions used
        // must be among the visible ones.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View openDialog(int position) {
        card(position).findViewById(R.id.llContainer).performClick();
        idle();
        // The dialog is found by its tag, not by holding a reference to it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_dialog");
        return dialog.getView();
    }

    private static Map<String, Object> deviceDps() {
        Map<String, Object> dps = new HashMap<>();
        // The map is filled only in onSuccess; on failure it stays empty and later lookups return
        // null.
        TYDeviceManager.Companion.getDeviceBusiness().queryDeviceStatus("thermostat", new ResultListener<List<DeviceStatusBean>>() {
            @Override
            public void onSuccess(List<DeviceStatusBean> list) {
                for (DeviceStatusBean dp : list) {
                    dps.put(dp.getCode(), dp.getValue());
                }
            }

            @Override
            public void onFailure(String code, String error) {
            }
        });
        // The query's answer must arrive within this idle, or the returned map is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        return dps;
    }

    @Test
    public void opensThePanelOfTheThermostat() {
        assertEquals("Thermostat", text(activity.getWindow().getDecorView(), R.id.tvToolbarTitle));
        RecyclerView list = activity.findViewById(R.id.rvContainer);
        assertEquals(7, list.getAdapter().getItemCount());
        Map<String, Object> dps = deviceDps();
        assertEquals("Set temperature", text(card(TEMP_SET), R.id.tvName));
        // Keeps only the digits of the shown value: "21.5℃" gives "215", which is compared with a
        // temp_set of 215.
        assertEquals(dps.get("temp_set") + "", text(card(TEMP_SET), R.id.tvValue).replaceAll("\\D", ""));
        assertEquals(dps.get("mode"), text(card(MODE), R.id.tvValue));
        assertEquals(dps.get("switch"), ((SwitchCompat) card(POWER).findViewById(R.id.tvIconRight)).isChecked());
    }

    @Test
    public void switchesThePower() {
        SwitchCompat power = card(POWER).findViewById(R.id.tvIconRight);
        boolean was = power.isChecked();
        power.performClick();
        idle();
        assertEquals(!was, deviceDps().get("switch"));
        assertEquals(!was, ((SwitchCompat) card(POWER).findViewById(R.id.tvIconRight)).isChecked());
    }

    @Test
    public void picksAModeInTheBottomDialog() {
        String was = text(card(MODE), R.id.tvValue);
        RecyclerView options = openDialog(MODE).findViewById(R.id.rvContent);
        // Takes option 0 unless the mode is eco, and then option 2. The current mode is expected
        // at the other of the two positions, with a drawable on its right.
        int pick = "eco".equals(was) ? 0 : 2;
        TextView current = (TextView) options.getLayoutManager().findViewByPosition(2 - pick);
        assertEquals(was, current.getText().toString());
        assertNotEquals(null, current.getCompoundDrawables()[2]);
        String picked = ((TextView) options.getLayoutManager().findViewByPosition(pick)).getText().toString();
        options.getLayoutManager().findViewByPosition(pick).performClick();
        idle();
        assertNotEquals(was, picked);
        assertEquals(picked, deviceDps().get("mode"));
        assertEquals(picked, text(card(MODE), R.id.tvValue));
        // Picking an option also closes the dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("bottom_dialog"));
    }

    @Test
    public void setsTheTemperatureInTheValueDialog() {
        View dialog = openDialog(TEMP_SET);
        NumberPicker picker = dialog.findViewById(R.id.npContent);
        assertEquals(350, picker.getMaxValue());
        // Alternates between 225 and 230 so the value always changes; 230 then shows as "23.0℃".
        int value = picker.getValue() == 225 ? 230 : 225;
        picker.setValue(value);
        dialog.findViewById(R.id.tvConfirm).performClick();
        idle();
        assertEquals(value, deviceDps().get("temp_set"));
        assertEquals(value / 10 + "." + value % 10 + "℃", text(card(TEMP_SET), R.id.tvValue));
    }

    @Test
    public void sendsAString() {
        // Picks the name the device doesn't already have, so the check proves a change.
        String name = "weekend".equals(deviceDps().get("program")) ? "holiday" : "weekend";
        DefaultPanelCommandUtil.getInstance().sendCommand("program", name);
        idle();
        assertEquals(name, deviceDps().get("program"));
        // The panel's own function at PROGRAM also carries the new value.
        assertEquals(name, DefaultPanelCommandUtil.getInstance().presenter.panelBean.getFunctions().get(PROGRAM).getDps());
    }

    @Test
    public void showsWhyTheDeviceRefusesAValue() {
        String shown = text(card(TEMP_SET), R.id.tvValue);
        // 351 is one past the picker's maximum of 350. The card keeps its old value, and a toast
        // shows the device's message.
        DefaultPanelCommandUtil.getInstance().sendCommand("temp_set", 351);
        idle();
        assertEquals(shown, text(card(TEMP_SET), R.id.tvValue));
        assertEquals("invalid value 351 for temp_set", text(ShadowToast.getLatestToast().getView(), R.id.tvMessage));
    }

    @Test
    public void readOnlyPointsOpenNoDialog() {
        // A read-only point shows no right icon, and a click on it opens no dialog.
        assertEquals(View.GONE, card(ROOM).findViewById(R.id.tvIconRight).getVisibility());
        card(ROOM).findViewById(R.id.llContainer).performClick();
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("bottom_dialog"));
    }
}
