/*
 * Stand-in for the Ayla SDK (not served): registers a thermostat that setup connected to the
 * cloud (DSN and setup token must match) to the session's account.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;

public class AylaRegistration {
    private final AylaDeviceManager deviceManager;

    AylaRegistration(AylaDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void registerCandidate(AylaRegistrationCandidate candidate, Response.Listener<AylaDevice> listener,
                                  ErrorListener errorListener) {
        Thermostat t = AylaCloud.find(candidate.dsn);
        String user = deviceManager.session.user;
        if (t == null || !t.online) {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Device not found\"}"));
        } else if (t.owner != null && !t.owner.equals(user)) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "dsn", "is registered to another user"));
        } else if (t.setupToken == null || !t.setupToken.equals(candidate.setupToken)) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "setup_token", "is invalid"));
        } else {
            t.owner = user;
            AylaCloud.ok(listener, deviceManager.device(t));
        }
    }
}
