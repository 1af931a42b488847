// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.android.user.bean;

public class Region {
    private final String defaultServer;

    public Region(String defaultServer) {
        this.defaultServer = defaultServer;
    }

    public String getDefaultServer() {
        return defaultServer;
    }
}
