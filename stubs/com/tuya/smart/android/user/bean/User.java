// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.android.user.bean;

public class User {
    private final String username;
    private final String phoneCode;

    public User(String username, String phoneCode) {
        this.username = username;
        this.phoneCode = phoneCode;
    }

    /** The e-mail address or phone number the account was registered with. */
    public String getUsername() {
        return username;
    }

    /** The country code the account was registered with. */
    public String getPhoneCode() {
        return phoneCode;
    }
}
