/*
 * Stand-in for the Ayla SDK (not served): Facebook sign-in. No Facebook page can be shown here,
 * so it signs in the one simulated Facebook user.
 */
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

import com.aylanetworks.aylasdk.AylaCloud;

public class FaceBookOAuthProvider implements AylaAuthProvider {
    public FaceBookOAuthProvider(WebView webView) {
    }

    @Override
    public String authenticate() {
        return AylaCloud.oauthUser("facebook:user");
    }
}
