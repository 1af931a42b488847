/*
 * Drives BleConnectAction against a StandInBleDevice at a given MAC and checks what its callback
 * reports. start builds the options, starts the action and runs the main looper's due tasks. The
 * events list collects one string per callback, so each test compares the whole sequence. The
 * tests cover a working connection and its later loss, a requested characteristic the device
 * lacks, and a device that never answers, with autoConnect on and then off.
 */
package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.sdk.TuyaBaseSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** A raw GATT connection with its service check, to a stand-in device over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConnectActionTest {
    /**
     * The device offers WRITE and NOTIFY under SERVICE; ABSENT is never offered, so asking for it
     * takes the missing-characteristic path.
     */
    private static final UUID SERVICE = UUID.fromString("0000fd50-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00000001-0000-1001-8001-00805f9b07d0");
    private static final UUID NOTIFY = UUID.fromString("00000002-0000-1001-8001-00805f9b07d0");
    private static final UUID ABSENT = UUID.fromString("00000003-0000-1001-8001-00805f9b07d0");

    /**
     * Shared by every start call in a test, so assertions see the combined order; errors record
     * only their code.
     */
    private final List<String> events = new ArrayList<>();
    private final BleActionCallback recorder = new BleActionCallback() {
        @Override
        public void onConnectSuccess(String device) {
            events.add("connected " + device);
        }

        @Override
        public void notifyError(String device, int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }

        @Override
        public void notifyDisconnected(String device) {
            events.add("disconnected " + device);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        TuyaBaseSdk.init(app);
    }

    /**
     * Starts one connection to mac that asks for the given characteristics; a powered-on device
     * has already connected by the time this returns.
     */
    private BleConnectAction start(String mac, List<ConnectOptions.TuyaUUID> services, boolean autoConnect) {
        BleConnectAction action = new BleConnectAction();
        // The last list always names NOTIFY under SERVICE, which the device offers.
        action.init(new ConnectOptions(mac, 5000, autoConnect, services,
                Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, NOTIFY))), recorder);
        action.startAction();
        // idle runs only tasks that are already due; delayed ones such as timeouts wait for
        // idleFor, as the timeout test does.
        shadowOf(Looper.getMainLooper()).idle();
        return action;
    }

    @Test
    public void connectsToTheDeviceAndReportsItsLoss() {
        String mac = "DC:23:4D:00:00:01";
        StandInBleDevice device = new StandInBleDevice(mac, SERVICE, WRITE, NOTIFY).powerOn();

        BleConnectAction action = start(mac, Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, WRITE)), false);

        assertEquals(Collections.singletonList("connected " + mac), events);
        // The action maps each found characteristic's UUID string to the UUID string of its
        // service.
        assertEquals(SERVICE.toString(), action.getCharacteristicServiceMap().get(WRITE.toString()));
        device.dropLink();
        // The loss shows up in events only once the looper has been idled again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected " + mac, events.get(1));
    }

    @Test
    public void aMissingForcedCharacteristicFailsTheConnection() {
        String mac = "DC:23:4D:00:00:02";
        new StandInBleDevice(mac, SERVICE, WRITE, NOTIFY).powerOn();

        // With the third argument false, the missing ABSENT still connects; the two-argument form
        // on the next line fails with 205103, so the list ends with exactly one error.
        start(mac, Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, ABSENT, false)), false);
        start(mac, Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, ABSENT)), false);

        assertEquals(List.of("connected " + mac, "error 205103"), events);
    }

    @Test
    public void aSilentDeviceTimesOutUnlessAutoConnecting() {
        // No device is powered on at either of these MACs; with autoConnect on, six seconds pass
        // with no event at all.
        start("DC:23:4D:00:00:03", Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, WRITE)), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.emptyList(), events);

        start("DC:23:4D:00:00:04", Collections.singletonList(new ConnectOptions.TuyaUUID(SERVICE, WRITE)), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After twelve seconds in all the list holds only this error, so the auto-connecting
        // action stayed silent the whole time.
        assertEquals(Collections.singletonList("error 205105"), events);
    }
}
