/*
 * Stand-in for the Ayla SDK (not served): a signed-in session of one account in the in-memory
 * cloud: its devices, metadata (datum) and shares.
 */
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one signed-in account's metadata and shares in the static maps of the in-memory AylaCloud,
 * where the SDK sends these requests to the Ayla cloud service. Failures are built here as
 * HTTP-like status codes with JSON bodies, for example 404 for a missing datum.
 */
public class AylaSessionManager {
    private final AylaNetworks networks;
    private final String sessionName;
    final String user;
    private final AylaDeviceManager deviceManager;

    AylaSessionManager(AylaNetworks networks, String sessionName, String user) {
        this.networks = networks;
        this.sessionName = sessionName;
        this.user = user;
        deviceManager = new AylaDeviceManager(this);
    }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void shutDown(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        networks.sessions.remove(sessionName, this);
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }

    public void deleteAccount(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        AylaCloud.deleteUser(user);
        networks.sessions.remove(sessionName, this);
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }

    public void fetchAylaDatum(String key, Response.Listener<AylaDatum> listener, ErrorListener errorListener) {
        String value = AylaCloud.users.get(user).datum.get(key);
        if (value == null) {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Datum not found\"}"));
        } else {
            AylaCloud.ok(listener, new AylaDatum(value));
        }
    }

    public void createDatum(String key, String value, Response.Listener<AylaDatum> listener,
                            ErrorListener errorListener) {
        if (AylaCloud.users.get(user).datum.putIfAbsent(key, value) != null) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "key", "has already been taken"));
        } else {
            AylaCloud.ok(listener, new AylaDatum(value));
        }
    }

    public void updateDatum(String key, String value, Response.Listener<AylaDatum> listener,
                            ErrorListener errorListener) {
        if (AylaCloud.users.get(user).datum.replace(key, value) == null) {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Datum not found\"}"));
        } else {
            AylaCloud.ok(listener, new AylaDatum(value));
        }
    }

    public void createShare(AylaShare share, String emailTemplateId, Response.Listener<AylaShare> listener,
                            ErrorListener errorListener) {
        if (!AylaCloud.users.containsKey(share.getUserEmail())) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(404, "user_email", "not found"));
        } else if (share.getUserEmail().equals(user)) {
            AylaCloud.fail(errorListener, AylaCloud.fieldError(422, "user_email", "can't be the owner"));
        } else {
            share.id = ObjectUtils.generateRandomToken(12);
            share.owner = user;
            AylaCloud.shares.add(share);
            AylaCloud.ok(listener, share);
        }
    }

    public void deleteShare(String shareId, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                            ErrorListener errorListener) {
        if (AylaCloud.shares.removeIf(s -> s.id.equals(shareId)
                && (user.equals(s.owner) || user.equals(s.getUserEmail())))) {
            AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
        } else {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Share not found\"}"));
        }
    }

    public void fetchOwnedShares(Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        List<AylaShare> owned = new ArrayList<>();
        for (AylaShare s : AylaCloud.shares) {
            if (user.equals(s.owner)) {
                owned.add(s);
            }
        }
        AylaCloud.ok(listener, owned.toArray(new AylaShare[0]));
    }
}
