/* Stand-in for the Ayla SDK (not served): sign-in with e-mail and password. */
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.error.AylaError;

public class UsernameAuthProvider implements AylaAuthProvider {
    private final String email;
    private final String password;

    public UsernameAuthProvider(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String authenticate() throws AylaError {
        return AylaCloud.checkPassword(email, password);
    }
}
