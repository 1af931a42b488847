/* Stand-in for the Ayla SDK (not served): sign-in with a Google auth code; the code names the account. */
package com.aylanetworks.aylasdk.auth;

import android.webkit.WebView;

import com.aylanetworks.aylasdk.AylaCloud;

public class GoogleOAuthProvider implements AylaAuthProvider {
    private final String authCode;

    public GoogleOAuthProvider(String authCode, WebView webView) {
        this.authCode = authCode;
    }

    @Override
    public String authenticate() {
        return AylaCloud.oauthUser("google:" + authCode);
    }
}
