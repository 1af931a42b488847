/*
 * Robolectric tests of the device list screen. Each test signs up a fresh account and pairs one or
 * two thermostats through the pairing screens. It then rebuilds the list and checks the cells,
 * what a tap, the help row or a drag onto the trash starts, and what stays in the account
 * afterwards. The helpers below run in a fixed order: pair sets the phone's Wi-Fi, walks the add
 * cell, the instructions and the password, then waits out pairing, while cell, text and devices
 * read the rebuilt list. Shared state is global within a test: the shadowed Wi-Fi connection, the
 * signed-in account and DeviceManager's supported model all persist between steps.
 */
package com.norsatra.flavor;

import static com.norsatra.flavor.TuyaScreens.alert;
import static com.norsatra.flavor.TuyaScreens.follow;
import static com.norsatra.flavor.TuyaScreens.idle;
import static com.norsatra.flavor.TuyaScreens.logOut;
import static com.norsatra.flavor.TuyaScreens.signUp;
import static com.norsatra.flavor.TuyaScreens.tap;
import static com.norsatra.flavor.TuyaScreens.type;
import static com.norsatra.flavor.TuyaScreens.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norsatra.flavor.activity.DeviceActivity;
import com.norsatra.flavor.activity.DeviceParingActivity;
import com.norsatra.flavor.activity.MainActivity;
import com.norsatra.flavor.fragment.PairingFragment;
import com.norsatra.flavor.util.ParingModeEnum;
import com.norsatra.frontier.HomeRadio;
import com.norsatra.frontier.R;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import tw.rendalia.kikit.AccountManager;
import tw.rendalia.kikit.DeviceManager;
import tw.rendalia.kikit.SuccessListener;
import tw.rendalia.kikit.model.NorsaTraDevice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone of today: two rows of two cells fit the list
public class TuyaDeviceListTest {
    /**
     * Application context, used only to reach the shadowed WifiManager and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Sets the SSID the shadowed WifiManager reports; the pairing screen reads the phone's
        // network name from it, as the "Home" check in pair shows.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build());
    }

    /** The cell at this position of the list (0: the add cell), once laid out. */
    private static View cell(DeviceActivity list, int position) {
        // Lets a second of looper time pass so the RecyclerView lays out; a position that is not
        // yet bound or is off screen has no holder and yields null.
        advance(1);
        RecyclerView.ViewHolder holder = ((RecyclerView) list.findViewById(R.id.device_list_view))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null for a hidden or gone field rather than its stale text, so assertNull checks
        // that the cell hid the value.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private static List<NorsaTraDevice> devices(DeviceActivity list) {
        // Device items back the adapter, and cell positions are one ahead of them because position
        // 0 is the add cell, so item 0 shows in cell 1.
        return ((DeviceActivity.DeviceRecycleViewAdapter) ((RecyclerView) list.findViewById(R.id.device_list_view))
                .getAdapter()).getItems();
    }

    private static DeviceActivity reopen() {
        // Builds a new list through create, start and resume so it loads devices afresh instead of
        // relying on the earlier screen.
        return Robolectric.buildActivity(DeviceActivity.class).setup().get();
    }

    private void pair(DeviceActivity list, boolean apMode) {
        // A successful pairing ends with the pairing screen finishing itself.
        assertTrue(pair(list, apMode, "secret1").isFinishing());
    }

    /** Pairs through the screens: the add cell, the instructions, the phone's Wi-Fi and a password; returns the pairing screen. */
    private DeviceParingActivity pair(DeviceActivity list, boolean apMode, String password) {
        // The phone must be on "Home" before the instructions step, since the password step shows
        // that network's name.
        joinWifi("Home");
        cell(list, 0).performClick();
        DeviceParingActivity paring = follow(list, DeviceParingActivity.class);
        // AP mode is chosen before the first Next; without this tap the flow stays in EZ mode.
        if (apMode) tap(paring, R.id.btn_apmode);
        tap(paring, R.id.btn_next);
        assertEquals("Home", ((TextView) paring.findViewById(R.id.textview_wifi_name)).getText().toString());
        type(paring, R.id.edittext_wifi_password_input, password);
        tap(paring, R.id.btn_send);
        if (apMode) {
            tap(paring, R.id.btn_next);
            // In AP mode the app sends the user to Wi-Fi settings; the test then moves the phone
            // onto the thermostat's own network before pressing Next again.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(paring).getNextStartedActivity().getAction());
            joinWifi("Thermostat-AP");
            tap(paring, R.id.btn_next);
        }
        // Five seconds of looper time let the delayed pairing steps run to their end.
        advance(5);
        return paring;
    }

    /** A finger holds the cell, moves it, and the system drops the drag on the trash. */
    private static void dragToTrash(DeviceActivity list, View cell) {
        // Clears the clip of any earlier drag, so the drop below cannot reuse a stale one, and a
        // drag that never started fails on the null clip.
        ShadowWindowManagerGlobal.clearLastDragClipData();
        // Down, a real 600 ms hold, then a move 29 px away on each axis; the move after the hold
        // starts the system drag whose clip the shadow records.
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(1);
        sleep(); // the cell times the hold by the wall clock
        cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 30, 30, 0));
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        // The drop goes straight to the trash view with the recorded clip and its description, as
        // the system would deliver it.
        list.findViewById(R.id.trash_image_view).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipData(clip).setClipDescription(clip.getDescription()).build());
        // Runs the work the drop posts, which puts up the alert that confirm presses.
        idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked failure, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void confirm() {
        // Presses the positive button of the newest alert, then lets a second pass for the
        // removal's callbacks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(1);
    }

    @Test
    public void pairsAThermostatInEzModeIntoTheDefaultHomeAndListsItsState() {
        // EZ mode with the password "secret1"; signUp ends on the new account's list.
        pair(signUp("ez@t.com", "abc123"), false);

        View cell = cell(reopen(), 1);
        assertEquals("Thermostat", text(cell, R.id.nameTv));
        // A freshly paired thermostat shows 20 with the Celsius sign.
        assertEquals("20 \u2103", text(cell, R.id.start_temp_text_view));
    }

    @Test
    public void pairsInApModeOnceThePhoneIsOnTheThermostatsWifi() {
        pair(signUp("ap@t.com", "abc123"), true);

        // One device means the AP pairing reached the account.
        assertEquals(1, devices(reopen()).size());
    }

    @Test
    public void pairingWithASpentTokenShowsTryAgain() {
        pair(signUp("retry@t.com", "abc123"), false);
        // After the first thermostat is paired, a second pairing screen is started straight into
        // the EZ pairing step, skipping the instructions and the password.
        DeviceParingActivity paring = Robolectric.buildActivity(DeviceParingActivity.class).setup().get();
        paring.getSupportFragmentManager().beginTransaction()
                .replace(tw.rendalia.kikit.R.id.container, PairingFragment.newInstance(ParingModeEnum.EZ_MODE)).commitNow();
        advance(5);

        // The failed attempt offers Try again and adds nothing: the account still holds one
        // thermostat.
        assertEquals(View.VISIBLE, paring.findViewById(R.id.btn_try_again).getVisibility());
        assertEquals(1, devices(reopen()).size());
    }

    @Test
    public void aWrongWifiPasswordShowsTryAgainAndAddsNoThermostat() {
        DeviceActivity list = signUp("wrongkey@t.com", "abc123");
        // Records "secret2" as the Home network's password, so the "secret1" typed in pair does
        // not match.
        HomeRadio.keepPassword((WifiManager) context.getSystemService(Context.WIFI_SERVICE), "Home", "secret2");
        DeviceParingActivity paring = pair(list, false, "secret1");

        assertEquals(View.VISIBLE, paring.findViewById(R.id.btn_try_again).getVisibility());
        assertEquals(0, devices(reopen()).size());
    }

    @Test
    public void aTapOnACellOpensTheDeviceAndHelpOpensTheBrowser() {
        DeviceActivity list = signUp("open@t.com", "abc123");
        pair(list, false);
        list = reopen();
        View cell = cell(list, 1);
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, far under the 600 ms hold in dragToTrash, so the cell
        // treats it as a tap, not a drag.
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The device screen gets the id of item 0, the device behind cell 1.
        assertEquals(devices(list).get(0).getId(), open.getStringExtra("DEVICE_ID"));

        // The help row opens the help page in a browser through a view intent.
        tap(list, R.id.help_view_group);
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/device/", help.getDataString());
    }

    @Test
    public void aChangedDpRefreshesTheCell() {
        DeviceActivity list = signUp("live@t.com", "abc123");
        pair(list, false);
        list = reopen();
        // Sends a command to the thermostat with no listeners; idle delivers the resulting change
        // to the list.
        devices(list).get(0).sendCommand("1", false, (SuccessListener<Void>) null, null);
        idle();

        // After the change the cell's start temperature field is hidden, so the cell was bound
        // again.
        assertNull(text(cell(list, 1), R.id.start_temp_text_view));
    }

    @Test
    public void onlyTheAppsModelsAreListed() {
        pair(signUp("oem@t.com", "abc123"), false);
        // The supported model is process-wide, so it is saved here and restored in finally, and a
        // failing assert cannot leave "another_model" set for later tests.
        String models = DeviceManager.Companion.getSupportOemModel();
        DeviceManager.Companion.setSupportOemModel("another_model");
        try {
            // With a model the paired thermostat does not have, the rebuilt list shows none of the
            // account's devices.
            assertEquals(0, devices(reopen()).size());
        } finally {
            DeviceManager.Companion.setSupportOemModel(models);
        }
    }

    @Test
    public void draggingAnOwnedDeviceOntoTheTrashRemovesItAndTheNextCellOpensItsOwn() {
        DeviceActivity list = signUp("trash@t.com", "abc123");
        pair(list, false);
        pair(list, false);
        list = reopen();
        // Ids are read before the drag: item 0 sits in cell 1 and is the one removed, while item 1
        // is kept.
        String id = devices(list).get(0).getId();
        String kept = devices(list).get(1).getId();
        dragToTrash(list, cell(list, 1));
        confirm();

        // One device is left, a success toast shows, and DeviceManager no longer finds the removed
        // id.
        assertEquals(1, devices(list).size());
        assertEquals(context.getString(R.string.unregister_success), ShadowToast.getTextOfLatestToast());
        assertNull(DeviceManager.getInstance().findDevice(id));
        cell(list, 1).performClick(); // the cell after the removed one opens its own thermostat
        assertEquals(kept, shadowOf(list).getNextStartedActivity().getStringExtra("DEVICE_ID"));
    }

    @Test
    public void removingADeviceSharedWithMeEndsOnlyTheShareOnce() {
        // The guest account must exist before anything is shared with it; signUp logs out first,
        // so the host's sign-up that follows replaces this session.
        signUp("guest@t.com", "abc123");
        DeviceActivity owner = signUp("host@t.com", "abc123");
        pair(owner, false);
        NorsaTraDevice device = devices(reopen()).get(0);
        // The share callback is a Kotlin function, so the lambda returns Unit; idle lets the share
        // complete.
        device.addShare("guest@t.com", e -> kotlin.Unit.INSTANCE);
        idle();

        logOut();
        // Signs in as the guest directly through AccountManager, without the login screens.
        AccountManager.getInstance().loginWithEmail("1", "guest@t.com", "abc123", (SuccessListener<Void>) null, null);
        idle();
        DeviceActivity guest = reopen();
        assertEquals(device.getId(), devices(guest).get(0).getId());
        dragToTrash(guest, cell(guest, 1));
        confirm();

        assertEquals(0, devices(guest).size());
        // Removing a shared device gives exactly one toast and no alert, and a rebuilt list stays
        // empty.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(alert());
        assertEquals(0, devices(reopen()).size());
        logOut();
        AccountManager.getInstance().loginWithEmail("1", "host@t.com", "abc123", (SuccessListener<Void>) null, null);
        idle();
        // The owner still has the thermostat, so the guest's removal ended only the share.
        assertEquals(1, devices(reopen()).size());
    }
}
