/*
 * Drives a P4SecurityProtocolDelegate against a StandInV4Thermostat one step at a time: connect,
 * then device info with the certificate check, then pairing and a data point, each followed by
 * idle() before the next step. Every step reports through recorder(), so the events list holds the
 * outcomes in call order and shows which step failed and with what code. The second test changes
 * only the device's certificate, so the run stops at the info step.
 */
package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A v4 BLE thermostat through P4SecurityProtocolDelegate: certificate check with the cloud, pairing, a data point. */
public class P4SecurityProtocolDelegateTest extends BleTestBase {
    /**
     * Each callback appends the step name with "ok" or with the error code, so one list assertion
     * checks both the order of steps and where a failure happened.
     */
    private <T> ActionResponse<T> recorder(String name) {
        return new ActionResponse<T>() {
            @Override
            public void onSuccess(T result) {
                events.add(name + " ok");
            }

            @Override
            public void onError(int code, String msg) {
                events.add(name + " " + code);
            }
        };
    }

    /** Connects to the thermostat, whose certificate the app was given as 0badcafe, and asks who it is. */
    private P4SecurityProtocolDelegate connect(StandInV4Thermostat thermostat) {
        thermostat.powerOn();
        P4SecurityProtocolDelegate delegate = new P4SecurityProtocolDelegate(new ConnectOption(thermostat.mac, false));
        // The third argument equals the default cert of StandInV4Thermostat; the second test makes
        // the two differ.
        delegate.setSecurityRawKey("", thermostat.sessionKey, "0badcafe");
        delegate.startConnectAction(recorder("connect"));
        idle();
        delegate.fetchDeviceInfoRet(new DeviceInfoParam(), recorder("info"));
        idle();
        return delegate;
    }

    @Test
    public void aV4ThermostatPassesTheCertificateCheckPairsAndTakesADataPoint() {
        StandInV4Thermostat thermostat = new StandInV4Thermostat("DC:23:4D:00:04:01");
        P4SecurityProtocolDelegate delegate = connect(thermostat);
        List<String> reports = new ArrayList<>();
        delegate.registerDpsReceiveListener(data -> reports.add(data.getDps()));

        PairParam pair = new PairParam();
        pair.pairToken = "00112233445566778899aabbccddeeff";
        delegate.pairDevice(pair, recorder("pair"));
        idle();
        delegate.publishDps(DpPublishRequest.build("v4", "{\"2\":215}"), recorder("dp"));
        idle();

        assertEquals(List.of("connect ok", "info ok", "pair ok", "dp ok"), events);
        assertTrue(thermostat.bound);
        assertEquals(215, thermostat.dps.getIntValue("2"));
        // The listener gets the thermostat's one report after the write, in the same JSON text
        // that was published.
        assertEquals(List.of("{\"2\":215}"), reports);
    }

    @Test
    public void aCertificateTheAppWasNotGivenFailsTheCheck() {
        StandInV4Thermostat stranger = new StandInV4Thermostat("DC:23:4D:00:04:02");
        stranger.cert = "deadbeef";

        connect(stranger);

        // Connecting still succeeds; only the info step fails, with code 205210.
        assertEquals(List.of("connect ok", "info 205210"), events);
    }
}
