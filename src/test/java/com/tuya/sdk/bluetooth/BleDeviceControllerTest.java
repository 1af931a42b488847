/*
 * Activates StandInBleThermostat instances through BleDeviceController, using the cloud and events
 * list from BleTestBase, then sends data points. activate fills a ControllerBean from the
 * thermostat's MAC, registers the shared listener and runs activation to completion on the main
 * looper. recorder builds callbacks for each send that add "name ok" or "name msg" to the same
 * list. The tests check a full activation and send, activation refused by an already bound device
 * or by the cloud, and sends that are refused, unanswered or made after the link drops.
 */
package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tuya.sdk.ble.core.controller.bean.ControllerBean;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** Activating a stand-in BLE thermostat through BleDeviceController and setting its data points. */
public class BleDeviceControllerTest extends BleTestBase {
    /**
     * Writes activation outcomes and link loss into events, so activations and sends share one
     * ordered list.
     */
    private final BleConfigListener listener = configRecorder(events);

    private BleDeviceController activate(StandInBleThermostat thermostat) {
        ControllerBean bean = new ControllerBean();
        bean.address = thermostat.mac;
        bean.uuid = "uuid-" + thermostat.mac;
        bean.productId = "thermostat-pid";
        bean.deviceType = 300;
        BleDeviceController controller = new BleDeviceController();
        controller.setControllerBean(bean);
        // Registered before activator() so that the outcome reaches events.
        controller.registerBleActivatorListener(listener);
        controller.activator();
        idle();
        return controller;
    }

    private IResultCallback recorder(String name) {
        return new IResultCallback() {
            @Override
            public void onSuccess() {
                events.add(name + " ok");
            }

            @Override
            public void onError(String code, String msg) {
                // Records the message rather than the code, which is what the failure assertions
                // compare.
                events.add(name + " " + msg);
            }
        };
    }

    @Test
    public void activatesTheThermostatAndSetsADataPoint() {
        StandInBleThermostat thermostat = new StandInBleThermostat("DC:23:4D:00:01:01");
        thermostat.powerOn();

        BleDeviceController controller = activate(thermostat);

        assertEquals(List.of("success ble1"), events);
        assertTrue(thermostat.bound);
        // The thermostat's login key equals the first six characters of the localKey the cloud
        // holds for ble1.
        assertEquals(cloud.devices.get("ble1").getString("localKey").substring(0, 6), thermostat.loginKey);
        assertTrue(controller.isPaired());

        controller.sendDps("ble1", "{\"2\":215}", recorder("dp"));
        idle();

        assertEquals("dp ok", events.get(1));
        assertEquals(215, thermostat.dps.getIntValue("2"));
        // The controller's cache holds the sent value as well.
        assertEquals(215, controller.dpCacheManager.getDps("ble1").getIntValue("2"));
    }

    @Test
    public void activationStopsWhereTheDeviceOrCloudSaysNo() {
        StandInBleThermostat bound = new StandInBleThermostat("DC:23:4D:00:01:02");
        bound.bound = true;
        bound.powerOn();
        // An already bound thermostat fails activation with 125; after the cloud is given its
        // refusal string, the fresh one fails with 124.
        activate(bound);

        cloud.refuseActivation = "GUEST_NOT_SUPPORT_STRONG_BIND";
        StandInBleThermostat fresh = new StandInBleThermostat("DC:23:4D:00:01:03");
        fresh.powerOn();
        activate(fresh);

        assertEquals(List.of("failure 125", "failure 124"), events);
    }

    @Test
    public void aRefusedUnansweredOrUnlinkedDataPointFails() {
        StandInBleThermostat thermostat = new StandInBleThermostat("DC:23:4D:00:01:04");
        thermostat.powerOn();
        BleDeviceController controller = activate(thermostat);
        // With refuseDp set to 2, the next write to dp 2 ends in DEVICE_RECEIVE_ERROR.
        thermostat.refuseDp = 2;

        controller.sendDps("ble1", "{\"2\":230}", recorder("refused"));
        idle();
        thermostat.silent = true;
        controller.sendDps("ble1", "{\"2\":240}", recorder("unanswered"));
        // idleFor moves the clock on 11 seconds so the unanswered send can time out; idle alone
        // would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        thermostat.dropLink();
        idle();
        // After dropLink the listener records "disconnected", and this send fails with
        // DEVICE_NOT_CONNECTED.
        controller.sendDps("ble1", "{\"1\":false}", recorder("unlinked"));
        idle();

        assertEquals(List.of("success ble1", "refused DEVICE_RECEIVE_ERROR", "unanswered WAIT_DEVICE_TIMEOUT",
                "disconnected", "unlinked DEVICE_NOT_CONNECTED"), events);
        // dp 2 still reads 200, not 230 or 240, so neither the refused nor the unanswered write
        // changed it.
        assertEquals(200, thermostat.dps.getIntValue("2"));
    }
}
