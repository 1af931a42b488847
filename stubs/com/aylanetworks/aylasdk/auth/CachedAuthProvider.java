/*
 * Stand-in for the Ayla SDK (not served): sign-in with an authorization cached in the
 * Context's SharedPreferences ("ayla_cached_auth").
 */
package com.aylanetworks.aylasdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.error.AylaError;

public class CachedAuthProvider implements AylaAuthProvider {
    private static final String KEY = "token";
    private final String token;

    private CachedAuthProvider(String token) {
        this.token = token;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ayla_cached_auth", Context.MODE_PRIVATE);
    }

    public static CachedAuthProvider getCachedProvider(Context context) {
        String token = prefs(context).getString(KEY, null);
        return token == null ? null : new CachedAuthProvider(token);
    }

    public static void cacheAuthorization(Context context, AylaAuthorization authorization) {
        prefs(context).edit().putString(KEY, authorization.token).apply();
    }

    public static void clearCachedAuthorization(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    @Override
    public String authenticate() throws AylaError {
        return AylaCloud.userForToken(token);
    }
}
