/*
 * Stand-in for the Ayla SDK (not served): a user's sign-up data. The in-memory cloud keeps
 * the signed-up object as the account, with its confirmation/reset tokens and metadata.
 */
package com.aylanetworks.aylasdk;

import java.util.HashMap;
import java.util.Map;

public class AylaUser {
    public String email;
    public String password;
    public String firstname;
    public String lastname;
    public String country;

    boolean confirmed;
    String confirmToken;
    String resetToken;
    final Map<String, String> datum = new HashMap<>();
}
