/*
 * Stand-in for the Ayla SDK (not served): the cloud side of Bluetooth setup, asking whether a
 * thermostat joined the cloud with the setup token (the Bluetooth exchange itself is the app's).
 */
package com.aylanetworks.aylasdk.setup;

import android.content.Context;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.ErrorListener;

public class AylaBLEWiFiSetup {
    public AylaBLEWiFiSetup(Context context, AylaSessionManager sessionManager) {
    }

    public void confirmDeviceConnected(int timeoutInSeconds, String dsn, String setupToken,
                                       Response.Listener<AylaBLEWiFiSetupDevice> listener,
                                       ErrorListener errorListener) {
        if (AylaCloud.connected(dsn, setupToken) == null) {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Device not connected\"}"));
        } else {
            AylaCloud.ok(listener, new AylaBLEWiFiSetupDevice());
        }
    }
}
