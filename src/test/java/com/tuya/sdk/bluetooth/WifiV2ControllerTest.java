package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wi-Fi provisioning over BLE (protocol v2) through WifiV2Controller, with a stand-in device and cloud. */
public class WifiV2ControllerTest extends BleTestBase {
    /** Hands the device's address, uuid and the Wi-Fi settings to a controller and starts it. */
    private void provision(StandInV2WifiDevice device, String token) {
        device.powerOn();
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", "Home");
        params.put("password", "secret");
        params.put("token", token);
        WifiV2Controller controller = new WifiV2Controller();
        controller.setInfo(false, false, device.mac, 300, "", null, device.uuid, "thermostat-pid", "Thermostat",
                false, false, params);
        controller.registerBleConfigListener(configRecorder(events));
        controller.connectOrRegisterDevice();
        // idleFor runs every task due within five seconds of main-looper time, so delayed steps
        // finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void aDeviceGivenWiFiSettingsJoinsTheCloudAndIsReported() {
        StandInV2WifiDevice device = new StandInV2WifiDevice("DC:23:4D:00:02:01", cloud);

        // The cloud files the joined device under characters 2 to 10 of the token, "12345678"; as
        // the first device it holds, it is named ble1.
        provision(device, "AY12345678secret");

        assertEquals("Home/secret", device.wifi);
        assertEquals(List.of("success ble1"), events);
    }

    @Test
    public void refusedSettingsOrAnExpiredTokenFailProvisioning() {
        StandInV2WifiDevice refusing = new StandInV2WifiDevice("DC:23:4D:00:02:02", cloud);
        refusing.refuseWifi = true;
        provision(refusing, "AY12345678secret");
        // Matches characters 2 to 10 of the second token, so the device joins but the cloud's
        // config list lookup fails.
        cloud.expiredTokens.add("87654321");
        provision(new StandInV2WifiDevice("DC:23:4D:00:02:03", cloud), "AY87654321secret");

        assertNull(refusing.wifi);
        // One error per run, in the order the runs were made.
        assertEquals(List.of("error 402", "error 406"), events);
    }
}
