/* Stand-in for the Ayla SDK (not served): a way to sign in; gives the account it proves. */
package com.aylanetworks.aylasdk.auth;

import com.aylanetworks.aylasdk.error.AylaError;

public interface AylaAuthProvider {
    String authenticate() throws AylaError;
}
