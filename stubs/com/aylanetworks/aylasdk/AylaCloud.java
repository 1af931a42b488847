/*
 * Stand-in for the Ayla SDK (not served). Not an SDK type: the in-memory cloud behind the
 * stand-in, one per process: accounts, sign-in tokens, thermostats and shares. Tokens that a
 * real cloud would mail are written to the Android log under the tag "AylaCloud".
 * Results are delivered on the main looper.
 */
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AylaCloud {
    static final Map<String, AylaUser> users = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final List<Thermostat> thermostats = new ArrayList<>();
    static final List<AylaShare> shares = new ArrayList<>();

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> void ok(Response.Listener<T> listener, T response) {
        post(() -> listener.onResponse(response));
    }

    public static void fail(ErrorListener listener, AylaError error) {
        post(() -> listener.onErrorResponse(error));
    }

    public static AylaError serverError(int status, String json) {
        return new AylaError(AylaError.ErrorType.ServerError, status + " " + json);
    }

    static AylaError fieldError(int status, String field, String message) {
        return serverError(status, "{\"errors\":{\"" + field + "\":[\"" + message + "\"]}}");
    }

    static String mail(String what, String email) {
        String token = ObjectUtils.generateRandomToken(8);
        Log.i("AylaCloud", what + " token for " + email + ": " + token);
        return token;
    }

    public static String checkPassword(String email, String password) throws AylaError {
        AylaUser user = users.get(email);
        if (user == null || !user.password.equals(password)) {
            throw new AylaError(AylaError.ErrorType.AuthError, "401 {\"error\":\"Invalid email or password.\"}");
        }
        if (!user.confirmed) {
            throw new AylaError(AylaError.ErrorType.AuthError,
                    "401 {\"error\":\"You have to confirm your account before continuing.\"}");
        }
        return email;
    }

    public static String userForToken(String token) throws AylaError {
        String email = tokens.get(token);
        if (email == null) {
            throw new AylaError(AylaError.ErrorType.AuthError, "401 {\"error\":\"Invalid authorization.\"}");
        }
        return email;
    }

    /** An account named by an OAuth identity, created confirmed on first use. */
    public static String oauthUser(String id) {
        users.computeIfAbsent(id, k -> {
            AylaUser user = new AylaUser();
            user.email = k;
            user.password = ObjectUtils.generateRandomToken(16);
            user.confirmed = true;
            return user;
        });
        return id;
    }

    static void deleteUser(String email) {
        users.remove(email);
        tokens.values().removeIf(email::equals);
        shares.removeIf(s -> email.equals(s.owner) || email.equals(s.getUserEmail()));
        for (Thermostat t : thermostats) {
            if (email.equals(t.owner)) {
                unregister(t);
            }
        }
    }

    static void unregister(Thermostat t) {
        t.owner = null;
        t.online = false;
        t.setupToken = null;
        shares.removeIf(s -> s.getResourceId().equals(t.dsn));
    }

    /** The user's devices: owned ones and those shared with the user. */
    static List<Thermostat> devicesOf(String email) {
        List<Thermostat> list = new ArrayList<>();
        for (Thermostat t : thermostats) {
            if (email.equals(t.owner) || shares.stream().anyMatch(
                    s -> s.getResourceId().equals(t.dsn) && email.equals(s.getUserEmail()))) {
                list.add(t);
            }
        }
        return list;
    }

    public static Thermostat find(String dsn) {
        for (Thermostat t : thermostats) {
            if (t.dsn.equals(dsn)) {
                return t;
            }
        }
        return null;
    }

    /** Thermostats not set up yet, in range of the phone; a new one is unpacked when there is none. */
    public static List<Thermostat> inRange() {
        List<Thermostat> list = new ArrayList<>();
        for (Thermostat t : thermostats) {
            if (t.owner == null) {
                list.add(t);
            }
        }
        if (list.isEmpty()) {
            Thermostat t = new Thermostat();
            thermostats.add(t);
            list.add(t);
        }
        return list;
    }

    /** The thermostat that joined the cloud with this setup token (and this DSN, unless it is empty). */
    public static Thermostat connected(String dsn, String setupToken) {
        for (Thermostat t : thermostats) {
            if (t.online && t.setupToken != null && t.setupToken.equals(setupToken)
                    && (dsn.isEmpty() || t.dsn.equals(dsn))) {
                return t;
            }
        }
        return null;
    }
}
