/* Stand-in for the Ayla SDK (not served): the token a sign-in gives, valid until the account is deleted. */
package com.aylanetworks.aylasdk.auth;

public class AylaAuthorization {
    final String token;

    public AylaAuthorization(String token) {
        this.token = token;
    }
}
