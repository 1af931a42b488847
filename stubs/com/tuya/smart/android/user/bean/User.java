// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.android.user.bean;

public class User {
    private final String username;

    public User(String username) {
        this.username = username;
    }

    /** The e-mail address or phone number the account was registered with. */
    public String getUsername() {
        return username;
    }
}
