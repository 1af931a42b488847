/*
 * Each test gets a new cloud and events list, since JUnit builds a fresh instance for every test
 * method. installCloud grants BLUETOOTH_CONNECT, initialises the SDK with the Robolectric
 * application and points the static Business.server at this test's cloud; removeCloud clears it
 * afterwards. idle and configRecorder are the helpers subclasses use to run the main looper and to
 * record configuration outcomes.
 */
package com.tuya.sdk.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.sdk.TuyaBaseSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** What the BLE tests share: Bluetooth allowed, the stand-in cloud installed, and a list of what happened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
abstract class BleTestBase {
    final StandInBleCloud cloud = new StandInBleCloud();
    final List<String> events = new ArrayList<>();

    @Before
    public void installCloud() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        TuyaBaseSdk.init(app);
        // Business.server is static, so it has to be set again for each test, to that test's own
        // cloud.
        Business.server = cloud;
    }

    @After
    public void removeCloud() {
        // Cleared so that no later test reaches a cloud left over from an earlier one.
        Business.server = null;
    }

    /**
     * Runs the main-looper tasks that are already due; delayed ones need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A config listener that writes each outcome into the list (as the activation and provisioning tests read it). */
    static BleConfigListener configRecorder(List<String> events) {
        // Only four callbacks write entries: success with the device id, failure and error with
        // their codes, and disconnected; onSuccess, onFailure and onStatusChanged record nothing,
        // so the lists hold only these kinds of entry.
        return new BleConfigListener() {
            @Override
            public void onConfigSuccess(String uuid, DeviceBean deviceBean) {
                events.add("success " + deviceBean.getDevId());
            }

            @Override
            public void onConfigFailure(String devId, String uuid, String devName, boolean isForce, int code, String msg,
                                        ConfigErrorBean errorBean) {
                events.add("failure " + code);
            }

            @Override
            public void onConfigError(String devId, String uuid, String devName, boolean isForce, int code, String msg,
                                      ConfigErrorBean errorBean) {
                events.add("error " + code);
            }

            @Override
            public void onSuccess(String uuid, DeviceBean deviceBean) {
            }

            @Override
            public void onFailure(String devId, String uuid, String devName, boolean isForce, int code, String msg,
                                  ConfigErrorBean errorBean) {
            }

            @Override
            public void onStatusChanged(String devId, String status) {
            }

            @Override
            public void onDisconnected(String devId, String uuid, String devName, boolean isForce) {
                events.add("disconnected");
            }
        };
    }
}
