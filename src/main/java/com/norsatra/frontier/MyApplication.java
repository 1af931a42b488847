package com.norsatra.frontier;

import android.app.Application;

import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.norsatra.frontier.moudle.NorsaTraDevice;
import com.norsatra.frontier.util.ErrorMessageTranslator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tw.rendalia.norsatra.FieldManager;

// The Ayla side's application: the settings the Ayla SDK starts with, and the devices of the
// signed-in account.
public class MyApplication extends Application {
    // The Ayla app id and secret are not in the source tree.
    private static final String AYLA_APP_ID = "";
    private static final String AYLA_APP_SECRET = "";

    public final AylaSystemSettings systemSettings = new AylaSystemSettings();

    // the device the screens after the device list work on
    public NorsaTraDevice device2;

    // the listed devices by DSN
    public final Map<String, NorsaTraDevice> aylaDeviceMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        FieldManager.init(this, Collections.singletonMap(AylaSystemSettings.ServiceLocation.Europe,
                new FieldManager.ConnectionUrlSetting(AYLA_APP_ID, AYLA_APP_SECRET, AylaSystemSettings.ServiceType.Field)));
        ErrorMessageTranslator.init(this);
    }
}
